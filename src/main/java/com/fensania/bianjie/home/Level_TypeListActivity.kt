/*
 * Shows the purchasable membership packages for the level passed in the Intent, fetched with a
 * signed "pay"/"packagePrice" request and drawn as cards that each have a buy button. onCreate
 * builds the Anko layout, finds the title and RecyclerView by the ids the layout assigned, sets
 * the title from the level, then requests the list. On success a TypeListAdapter holding the
 * "code" extra receives package_info, and each card's buy button opens Level_DetailActivity with
 * that item's pay_id and the same code. The file-level ids are assigned by TypeListViewHolderUI
 * and looked up by TypeListViewHolder, so both must use the same constants.
 */
package com.fensania.bianjie.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.LevelTypeDataPojo
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

// View ids of the package item layout
private const val LABELID = 0x00242450
private const val PRICEID = 0x00242451
private const val ORIGINPRICEID = 0x00242452
private const val BUYID = 0x00242453

/**
 * The level must be a string extra; "1" gets one title and every other value gets the other.
 */
class Level_TypeListActivity:AppCompatActivity(){
    var recyvlerView:RecyclerView? = null
    var titleTV:TextView? = null
    /**
     * Stays empty when the Intent has no "code" extra, and is forwarded unchanged through the
     * adapter to Level_DetailActivity.
     */
    var code:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Level_TypeListActivityUI().setContentView(this)
        // These lookups succeed because setContentView has just built views carrying TITLEID and
        // RECYCLEVIEWID; those properties are initialized when the activity is constructed, so
        // they already hold 1 and 2 even though they are declared lower down.
        titleTV = findViewById<TextView>(TITLEID)
        recyvlerView = findViewById<RecyclerView>(RECYCLEVIEWID)

        // Read first because both setCTitle and didGetLevelList below use it.
        level = intent.getStringExtra("level")
        if (intent.hasExtra("code")) {
            code = intent.getStringExtra("code")
        }
        setCTitle(level)
        didGetLevelList(level)

    }


    /**
     * The layout's default title text is the same as the else branch, so only level "1" visibly
     * changes the title.
     */
    private fun  setCTitle(level: String){

        if ("1" == level) {
            titleTV?.text = "个人编界VIP"
        } else {
            titleTV?.text = "豪华编界SVIP"
        }

    }


    /**
     * If UserUtils has no unionid, nothing is requested, the list stays empty and no message is
     * shown. Otherwise unionid and vip_type=level are signed into the request map. An errcode of
     * "200" fills the list, any other errcode shows the server's msg, and a network failure shows
     * a toast and logs the error.
     */
    private fun didGetLevelList(level: String){

        val unionid = UserUtils.getInstance().unionid
        unionid?.let {
            val map = RequestUtils.getSignMap("pay", "packagePrice", mapOf(Pair("unionid", it), Pair("vip_type", level)))
            RequestUtils.request(this, RequestUtils.registerApiService(Api::class.java).getLevelInfo(map), onSuccess = {
                if (it.errcode.equals("200")) {
                    // A new adapter is created on every successful response and set before the
                    // data, and setDatas then notifies the RecyclerView.
                    val adapter = TypeListAdapter(this, code)
                    recyvlerView?.adapter = adapter
                    adapter.setDatas(it.data?.package_info)
                } else {
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                }
            }, onError = {
                Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                Log.e("a", it.localizedMessage ?: it.toString())
            }, onComplete = {})
        }

    }

    /**
     * Instance values read by Level_TypeListActivityUI through owner; they differ from the card
     * ids at the top of the file.
     */
    val TITLEID = 1
    val RECYCLEVIEWID = 2
    var level: String = ""

    /**
     * Stacks three rows: a back arrow that finishes the owner activity, a title row, and a
     * RelativeLayout that fills the remaining height with the RecyclerView. Paddings and margins
     * go through UIUtils.getWR1080P.
     */
    class Level_TypeListActivityUI: AnkoComponent<Level_TypeListActivity>{
        override fun createView(ui: AnkoContext<Level_TypeListActivity>): View {
            with(ui){
                verticalLayout{
                    linearLayout{
                        leftPadding = UIUtils.getWR1080P(ctx, 57)
                        topPadding = UIUtils.getWR1080P(ctx, 27)
                        rightPadding = UIUtils.getWR1080P(ctx, 57)

                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            imageResource = R.mipmap.ic_back
                            onClick {
                                owner.finish()
                            }
                        }
                    }.lparams(width = matchParent, height = wrapContent)
                    linearLayout{
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ctx, 63)
                        rightPadding = UIUtils.getWR1080P(ctx, 63)
                        topPadding = UIUtils.getWR1080P(ctx, 73)
                        gravity = Gravity.CENTER_VERTICAL

                        textView{
                            id = owner.TITLEID
                            textColor = 0xFF000000.toInt()
                            text = "豪华编界SVIP"
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 72)).toFloat()
                        }.lparams(width = 0, height = wrapContent){
                            weight = 1f
                        }

                        imageView{
                            imageResource = R.mipmap.ic_launcher
                            // INVISIBLE still takes up the icon's space, unlike GONE, so the title
                            // row keeps its right-hand spacing.
                            visibility = View.INVISIBLE
                        }

                    }.lparams(width = matchParent, height = wrapContent)
                    relativeLayout {
                        // Built directly rather than with the DSL; without the LinearLayoutManager
                        // it would show no items, and without RECYCLEVIEWID onCreate would not
                        // find it.
                        val recylerView = RecyclerView(ctx)
                        recylerView.id = owner.RECYCLEVIEWID
                        recylerView.layoutManager = LinearLayoutManager(ctx)
                        recylerView.overScrollMode = View.OVER_SCROLL_NEVER
                        recylerView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        addView(recylerView)
                    }.lparams(width = matchParent, height = matchParent){
                        leftMargin = UIUtils.getWR1080P(ctx,56)
                        rightMargin = UIUtils.getWR1080P(ctx,56)
                    }

                }
            }
            return ui.view
        }

    }

    /**
     * context is used to start Level_DetailActivity and code is passed on to it; package_info may
     * be null until setDatas is called.
     */
    class TypeListAdapter(context: Context, code: String) : RecyclerView.Adapter<TypeListViewHolder>(){
        var context:Context? = null
        var package_info:ArrayList<LevelTypeDataPojo.LevelTypeItemPojo>? = null
        var code = ""

        init {
            this.context = context
            this.code = code

        }

        /**
         * Replaces the whole list (null is allowed and shows zero cards) and redraws every row.
         */
        fun setDatas(item: ArrayList<LevelTypeDataPojo.LevelTypeItemPojo>?){
            this.package_info = item
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: TypeListViewHolder, position: Int) {
            // Binding only happens for positions below getItemCount, so the list is non-null here
            // whenever a row exists.
            val item = package_info?.get(position)
            holder.setLabel(item?.label)
            holder.setOriginPrice(item?.origin_price)
            holder.setPrice(item?.price)
            // Each bind installs a new listener that replaces the previous one, so a recycled card
            // opens the item it now shows. The Intent is built from the clicked view's context and
            // started through the adapter's context.
            holder.setBuyClick {
                val intent = Intent(it.context, Level_DetailActivity::class.java)
                intent.putExtra("pay_id", item?.pay_id)
                intent.putExtra("code", code)
                context?.startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            // A null list counts as zero rows.
            return package_info?.size ?: 0
        }

        /**
         * Each row is a bare LinearLayout with a scaled top margin that separates the cards; the
         * holder fills it with the card layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TypeListViewHolder {
            val ll = LinearLayout(parent?.context)
            var rlp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            rlp.topMargin = UIUtils.getWR1080P(parent?.context!!,48)
            ll.layoutParams = rlp

            return TypeListViewHolder(parent?.context!!, ll)
        }
    }

    /**
     * init adds one card to the row passed in. Each setter looks up its view by id on every call,
     * and ?. makes a missing view a silent no-op.
     */
    class TypeListViewHolder(ctx: Context,itemView: LinearLayout?): RecyclerView.ViewHolder(itemView){
        init {
            if (itemView != null) {
                itemView.addView(TypeListViewHolderUI().createView(AnkoContext.create(ctx, itemView, false)))
            }
        }
        fun setLabel(str:String?){
            itemView.findViewById<TextView>(LABELID)?.text = str
        }

        fun setPrice(str:String?){
            itemView.findViewById<TextView>(PRICEID)?.text = str
        }
        fun setOriginPrice(str:String?){
            itemView.findViewById<TextView>(ORIGINPRICEID)?.text = str
        }

        /**
         * Passes the clicked view to the callback so the caller can use its context.
         */
        fun setBuyClick(onClick: (View)->Unit){
            itemView.findViewById<TextView>(BUYID)?.setOnClickListener {
                    onClick(it)
            }
        }

    }

    /**
     * Builds a white rounded card. On the left, a weighted column holds the label and a price
     * line; on the right is the buy button. The texts here are placeholders that onBindViewHolder
     * replaces with server values.
     */
    class TypeListViewHolderUI: AnkoComponent<LinearLayout>{
        override fun createView(ui: AnkoContext<LinearLayout>): View {
            with(ui){
                verticalLayout{
                    backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(0xFFFFFFFF.toInt())
                        cornerRadius = dip(10).toFloat()
                    }
                    linearLayout{
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        leftPadding = UIUtils.getWR1080P(ctx, 31)
                        topPadding = UIUtils.getWR1080P(ctx,57)
                        bottomPadding = UIUtils.getWR1080P(ctx,40)

                        verticalLayout{
                            textView{
                                // Must match LABELID used by setLabel, or the label keeps this
                                // placeholder.
                                id = LABELID
                                text = "豪华一年版"
                                textColor = 0xFF45BDB4.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,49)).toFloat()
                            }
                            linearLayout{
                                orientation = LinearLayout.HORIZONTAL
                                textView{
                                    id = PRICEID
                                    text = "3999"
                                    textColor = 0xFF45BDB4.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx,59)).toFloat()
                                }
                                textView{
                                    // Has no id, so no setter changes it; it stays between the
                                    // price and the original price on every card.
                                    text = ".原价"
                                    textColor = 0xFFA1A9A8.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx,38)).toFloat()
                                }
                                textView{
                                    id = ORIGINPRICEID
                                    text = ".9999"
                                    textColor = 0xFFA1A9A8.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx,38)).toFloat()
                                }
                            }
                        }.lparams(width = 0, height = wrapContent){
                            leftMargin = UIUtils.getWR1080P(ctx,34)
                            weight = 1f
                        }

                        textView{

                            id = BUYID
                            // The button padding is given in dip, while the card spacing uses
                            // UIUtils scaling.
                            leftPadding = dip(15).toInt()
                            rightPadding = dip(15).toInt()
                            topPadding = dip(5).toInt()
                            bottomPadding = dip(5).toInt()
                            backgroundDrawable = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                setColor(0xFF45BDB4.toInt())
                                cornerRadius = dip(5).toFloat()
                            }
                            text = "购买"
                            textColor = 0xFFFFFFFF.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ctx,44)).toFloat()

                        }.lparams{
                            // Keeps the button away from the card's right edge, since the row sets
                            // only left padding.
                            rightMargin = UIUtils.getWR1080P(ctx,150)
                        }

                    }.lparams(width = UIUtils.getWidthRate(ctx, 1f), height = wrapContent)

                }
            }
            return ui.view
        }

    }

}
