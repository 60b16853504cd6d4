/*
 * Shows a list of the current user's 卒子宝 records under a header with a back button, a title and
 * the user's avatar. The whole layout is built in code with Anko: Z_ZzBaoRecordActivityUI builds
 * the screen, and RecordListAdapterViewHolderUI builds each row. onCreate must set the content
 * view before looking up the avatar and list by id, because those ids are assigned only while the
 * layout is built. It then requests the record log for the user's unionid and attaches a
 * RecordListAdapter on success. onResume loads the avatar into the header each time the screen
 * returns.
 */
package com.fensania.bianjie.zzbao

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Context
import android.graphics.drawable.GradientDrawable

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.pojo.ZzbaoRecordPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.imageView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * 卒子宝记录
 */
class Z_ZzBaoRecordActivity : AppCompatActivity() {

  /**
   * Both views stay null until onCreate looks them up after setContentView.
   */
  var avator : ImageView? = null
  var recyclerView : RecyclerView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Z_ZzBaoRecordActivityUI().setContentView(this)

    avator = find<ImageView>(R.id.act_z_zzbao_record_avator)
    recyclerView = find<RecyclerView>(RECYCLERID)

    didRecordList()
  }

  /**
   * Returns without any request or message when there is no unionid, so the list stays empty.
   * Otherwise it sends one signed request built from the unionid. The adapter is attached only
   * when errcode is "200"; any other code shows the server's msg as a toast.
   */
  private fun didRecordList() {
    val unionid = UserUtils.getInstance().unionid

    if(unionid == null) {

      return
    }

    val params = mapOf(Pair("unionid", unionid))
    // The sign map is built from the two fixed strings and the parameter map, and is the only
    // argument of the request.
    val sign = RequestUtils.getSignMap("Getzzbao", "getBaoLog", params)
    val recordListRequest = RequestUtils.registerApiService(Api::class.java).zzBaoRecord(sign)
    RequestUtils.request(recordListRequest, {
      if(it.errcode == "200") {
        recyclerView ?.run {
          adapter = RecordListAdapter(it.data)
        }
      }else {
        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
      }
    }
    , { Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
      // Falls back to toString() when the throwable has no localized message, so the log entry is
      // never null.
      Log.e("a", it.localizedMessage ?: it.toString())
    }
    , {})
  }

  /**
   * Holds the list from the response as it is given; a null list shows zero rows.
   */
  class RecordListAdapter : RecyclerView.Adapter<RecordListAdapterViewHolder> {

    var data : ArrayList<ZzbaoRecordPojo.ZzbaoRecordData>? = null

    constructor() : super()

    constructor(t: ArrayList<ZzbaoRecordPojo.ZzbaoRecordData>?) : this() {
      data  = t
    }

    /**
     * Each row starts as an empty full-width LinearLayout; the view holder adds the real row
     * content to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecordListAdapterViewHolder {
      val row = LinearLayout(parent?.context)
      row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

      return RecordListAdapterViewHolder(parent?.context!!, row)
    }

    override fun getItemCount() = data?.size ?: 0

    /**
     * The title is always the same text. The subtitle is add_time, or "" when the item is missing.
     * The price is bao with a "+" prefix, for example "5.00" becomes "+5.00"; a missing item or a
     * null bao shows "+0.00".
     */
    override fun onBindViewHolder(holder: RecordListAdapterViewHolder, position: Int) {
      val item = data?.get(position)
      holder.run {
        title?.text = "卒子宝领取"
        subTitle?.text = item?.let { item.add_time } ?: ""
        val price = item?.let { item.bao } ?: "0.00"
        this.price?.text = "+"+price
      }

    }

  }

  /**
   * Adds the Anko row to the given layout, then keeps its three text views so binding needs no
   * further lookups.
   */
  class RecordListAdapterViewHolder : RecyclerView.ViewHolder{

    var title : TextView? = null
    var subTitle : TextView? = null
    var price : TextView? = null

    constructor(ctx: Context,itemView : LinearLayout?) : super(itemView) {

      itemView?.run {
        // The view is created with attachToParent false and then added explicitly, so it is
        // attached exactly once.
        addView(RecordListAdapterViewHolderUI().createView(AnkoContext.create(ctx, this, false)))
      }

      title = itemView?.let { it.findViewById<TextView>(R.id.item_zzbao_title) }
      subTitle = itemView?.let { it.findViewById<TextView>(R.id.item_zzbao_sub_title) }
      price = itemView?.let { it.findViewById<TextView>(R.id.item_zzbao_price) }
    }

  }

  /**
   * Runs on every resume, so the avatar is reloaded after returning from H_AchievementActivity.
   * Nothing loads when userInfo is null. A missing or failed image shows the default avatar, and
   * GlideRoundTransform is applied to the loaded image.
   */
  override fun onResume() {
    super.onResume()

    val uio = UserUtils.getInstance().userInfo
    if(uio != null) {
      Glide.with(this)
          .load(uio.data?.user_info?.head_img)
          .placeholder(R.mipmap.ic_default_avator)
          .error(R.mipmap.ic_default_avator)
          .transform(GlideRoundTransform(this))
          .into(avator)
    }

  }

  class Z_ZzBaoRecordActivityUI : AnkoComponent<Z_ZzBaoRecordActivity> {
    override fun createView(ui: AnkoContext<Z_ZzBaoRecordActivity>): View {
      return ui.apply {
        verticalLayout {
          linearLayout {
            leftPadding = UIUtils.getWR1080P(ctx, 57)
            topPadding = UIUtils.getWR1080P(ctx, 27)
            rightPadding = UIUtils.getWR1080P(ctx, 57)
            orientation = LinearLayout.HORIZONTAL
            imageView {
              // ui.owner is the activity, so the back icon closes this screen.
              onClick { ui.owner.finish() }
              imageResource = R.mipmap.ic_back
            }
          }.lparams(matchParent, wrapContent)

          linearLayout {
            orientation = LinearLayout.HORIZONTAL
            leftPadding = UIUtils.getWR1080P(ctx, 63)
            rightPadding = UIUtils.getWR1080P(ctx, 63)
            topPadding = UIUtils.getWR1080P(ctx, 73)
            gravity = Gravity.CENTER_VERTICAL

            textView {
              text = "卒子宝记录"
              textColor = 0xff000000.toInt()
              textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
            }.lparams(0, wrapContent){
              weight = 1f
            }

            imageView {
              // This id is how onCreate finds the avatar view to fill in onResume.
              id = R.id.act_z_zzbao_record_avator
              onClick {
                // Tapping the avatar opens H_AchievementActivity.
                startActivity<H_AchievementActivity>()
              }
            }.lparams(UIUtils.getWR1080P(ctx, 160), UIUtils.getWR1080P(ctx, 160))


          }.lparams(matchParent, wrapContent)

          relativeLayout {

            val recylerView = RecyclerView(ctx)
            // Uses the activity's RECYCLERID so that find in onCreate can locate this list; the
            // property is set when the activity is constructed, so it is ready here.
            recylerView.id = ui.owner.RECYCLERID
            recylerView.backgroundColor = 0xffffffff.toInt()
            recylerView.layoutManager = LinearLayoutManager(ctx)
            recylerView.overScrollMode = View.OVER_SCROLL_NEVER
            // MATCH_PARENT in both directions; the margins then inset the list.
            val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            rlp.topMargin = UIUtils.getWR1080P(ctx, 20)
            rlp.leftMargin = UIUtils.getWR1080P(ctx, 56)
            rlp.rightMargin = UIUtils.getWR1080P(ctx, 56)
            recylerView.layoutParams = rlp

            // The white rectangle with 10 dp corners replaces the plain white background set
            // above, so the list card has rounded corners.
            val dr = GradientDrawable()
            dr.setShape(GradientDrawable.RECTANGLE)
            dr.setColor(0xffffffff.toInt())
            dr.setCornerRadius(dip(10).toFloat())

            recylerView.background = dr

            addView(recylerView)
          }
        }
      }.view
    }
  }

  class RecordListAdapterViewHolderUI : AnkoComponent<LinearLayout> {
    override fun createView(ui: AnkoContext<LinearLayout>): View {
      return ui.apply {
        verticalLayout {
          linearLayout {
            orientation = LinearLayout.HORIZONTAL

            val padding = UIUtils.getWR1080P(ctx, 35)
            setPadding(padding, padding, padding, padding)

            verticalLayout {
              leftPadding = UIUtils.getWR1080P(ctx, 16)

              textView {
                id = R.id.item_zzbao_title
                textColor = 0xff333333.toInt()
                textSize = px2sp(UIUtils.getTextSizePX(ctx, 42))
              }

              textView {
                id = R.id.item_zzbao_sub_title
                textColor = 0xff666666.toInt()
                textSize = px2sp(UIUtils.getTextSizePX(ctx, 42))
              }

            }.lparams(0, wrapContent){
              weight = 1f
            }

            textView {
              id = R.id.item_zzbao_price
              textColor = 0xff45bdb4.toInt()
              textSize = px2sp(UIUtils.getTextSizePX(ctx, 67))
            }.lparams(wrapContent, wrapContent){
              gravity = Gravity.CENTER_VERTICAL
            }

          }

          // A one-pixel line in colorLine closes each row as a divider.
          view { backgroundColor = ctx.resources.getColor(R.color.colorLine) }
              .lparams(matchParent, 1)
        }
      }.view
    }
  }

  /**
   * Used only as the list's view id, both when assigning it and when looking it up.
   */
  val RECYCLERID = 1
}
