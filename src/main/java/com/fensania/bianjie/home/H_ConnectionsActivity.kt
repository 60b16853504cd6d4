/*
 * Shows a paged list of user entries fetched with the "user"/"showInvited" request, with
 * pull-to-refresh and load-more. onCreate builds the Anko layout, looks up the refresh layout and
 * RecyclerView by the numeric ids that layout assigns, and registers refresh callbacks.
 * autoRefresh then starts the first load. Each callback sets the shared pageIndex before calling
 * didGetConnectionList. Page 1 replaces the adapter and later pages append to it. minPage rolls
 * pageIndex back after a failed or empty request, and the request's last callback stops both
 * refresh indicators.
 */
package com.fensania.bianjie.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.UserConnectionsListPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class H_ConnectionsActivity : AppCompatActivity() {
    /**
     * Set in onCreate by id lookup and null until then; the UI class builds its own local
     * instance.
     */
    var erLayout:EasyRefreshLayout?=null
    var pageAdapter: ConnectionListAdapter? = null
    var recyclerView:RecyclerView? = null
    /**
     * The UI class gives the RecyclerView this id and onCreate looks it up with it, so both sides
     * must use this same value.
     */
    val RECYCLERID = 1
    /**
     * The 1-based page sent as "page". onLoadMore raises it before requesting and onRefreshing
     * resets it to 1. minPage lowers it after a failed or empty response, so the next load-more
     * asks for the same page again.
     */
    var pageIndex = 1

    /**
     * Undoes the early increment from onLoadMore and never goes below 1; for example, a failed
     * refresh at page 1 drops to 0 and is clamped back to 1.
     */
    fun minPage() {
        pageIndex--
        if (pageIndex < 1) {
            pageIndex = 1
        }
    }


    /**
     * One request serves both refresh and load-more, so both indicators are ended whichever one
     * started it.
     */
    fun refershComplete() {
        erLayout?.refreshComplete()
        erLayout?.loadMoreComplete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        H_ConnectionsActivityUI().setContentView(this)
        // This lookup only works after setContentView has built the views.
        recyclerView = findViewById(RECYCLERID)

        // The same numeric id that the UI class assigns to its EasyRefreshLayout.
        erLayout = findViewById<EasyRefreshLayout>(2368640)

        erLayout?.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onLoadMore() {
                // Raised before the request; minPage rolls it back if the page fails or comes back
                // empty.
                pageIndex++
                didGetConnectionList()
            }

            override fun onRefreshing() {
                pageIndex = 1
                didGetConnectionList()
            }
        })
        // Triggers onRefreshing, which makes the first page-1 request.
        erLayout?.autoRefresh(100)

    }

    /**
     * Builds a back button row, a title and a RelativeLayout that holds an EasyRefreshLayout
     * wrapping the RecyclerView. Both get ids so the activity can find them.
     */
    class H_ConnectionsActivityUI:AnkoComponent<H_ConnectionsActivity>{
        override fun createView(ui: AnkoContext<H_ConnectionsActivity>): View = with(ui){
            verticalLayout {
                linearLayout {
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 27)
                    orientation = LinearLayout.HORIZONTAL


                    imageView {
                        onClick {
                            // Tapping the back image closes the owning activity.
                            ui.owner.finish()
                        }
                        imageResource = R.mipmap.ic_back
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }

                textView {
                    text ="我的人脉"
                    textColor = 0xFF000000.toInt()
                    textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,72))
                }.lparams {
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 63)
                    topMargin = UIUtils.getWR1080P(ui.ctx, 72)
                }


                relativeLayout {
                    // This local shadows the activity field; the activity reaches this view only
                    // through findViewById on id 2368640.
                    val erLayout = EasyRefreshLayout(ui.ctx)
                    erLayout.id = 2368640
                    erLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)

                    erLayout.setLoadMoreModel(LoadModel.COMMON_MODEL)

                    val recylerView = RecyclerView(ui.ctx)
                    recylerView.id = ui.owner.RECYCLERID
                    recylerView.layoutManager = LinearLayoutManager(ui.ctx)
                    recylerView.overScrollMode = View.OVER_SCROLL_NEVER
                    recylerView.layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)

                    // The list sits inside the refresh layout so that pulls and scrolling to the
                    // end of the list reach the refresh callbacks.
                    erLayout.addView(recylerView)
                    addView(erLayout)
                }.lparams {
                    width = matchParent
                    height = matchParent
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 56)
                    rightMargin = UIUtils.getWR1080P(ui.ctx, 56)

                }
            }
        }

    }

    /**
     * Sends the current pageIndex with a fixed limit of 10 and applies the result to the adapter.
     * If no unionid is available, it returns before any request is made.
     */
    private fun didGetConnectionList() {

        var unionid = UserUtils.getInstance().unionid

        if (unionid == null)
            return


        var body = RequestUtils.getSignMap("user", "showInvited", mapOf("unionid" to unionid,"page" to pageIndex.toString(),"limit" to "10"))
        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).didGetConnectionList(body), { t ->
            if (t.errcode == "200") {

                // A fresh adapter on page 1 makes a refresh drop every previously appended item.
                if (pageIndex == 1) {
                    pageAdapter = ConnectionListAdapter(t.data?.users_list)
                    recyclerView?.adapter = pageAdapter
                } else {
                    // An empty or missing list on a later page means the end has been reached: for
                    // example, page 3 empty rolls pageIndex back to 2, so the next load-more
                    // requests 3 again.
                    if (t.data?.users_list==null || (t.data?.users_list?.size ?: 0) <= 0){
                        Toast.makeText(this,"没有更多数据",Toast.LENGTH_SHORT).show()
                        minPage()
                    }else{
                        // Appends to the adapter's own list and then redraws every row.
                        pageAdapter?.users_list?.addAll(t.data?.users_list!!)
                        pageAdapter?.notifyDataSetChanged()
                    }
                }
            } else {
                // Any errcode other than "200" shows the server's msg and rolls the page back.
                Toast.makeText(this, t.msg, Toast.LENGTH_SHORT).show()
                minPage()
            }
        }, {
            // Transport or parse errors are only logged, and the page is rolled back.
            Log.e("a", it.localizedMessage ?: it.toString())
            minPage()
        }, {
            // Runs after the success or error handling and stops both indicators.
            refershComplete()
        })
    }

    /**
     * Holds a mutable list that didGetConnectionList appends to; a null list reports zero items.
     * Each row starts as an empty LinearLayout that the view holder fills with content.
     */
    class ConnectionListAdapter(var users_list:ArrayList<UserConnectionsListPojo.UserConnectionsListItem>? = null):RecyclerView.Adapter<ConnectionListViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ConnectionListViewHolder {
            val context = parent!!.context
            val view = LinearLayout(context)
            val rlp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // This top margin spaces the cards apart from one another.
            rlp.topMargin = UIUtils.getWR1080P(context, 48)
            view.layoutParams = rlp
            return ConnectionListViewHolder(context,view)
        }

        override fun getItemCount(): Int {

            return users_list?.size ?: 0
        }

        override fun onBindViewHolder(holder: ConnectionListViewHolder, position: Int) {
            // position is below getItemCount, so the list is non-null and the index is in range
            // here.
            val item = users_list?.get(position)
            // Loads head_img into the avatar through GlideRoundTransform.
            Glide.with(holder.avator!!.context).load(item?.head_img).transform(GlideRoundTransform(holder.avator!!.context)).into(holder.avator!!)

            holder.vip?.apply {
                text = "${item?.member_type?.label}${item?.member_type?.years}"
            }


            holder.username?.apply {
                text = "${item?.user_name ?: ""}"
            }

            holder.time?.apply {
                text = "时间: ${item?.create_at ?: ""}"
            }

            holder.id?.apply {
                text = "${item?.id ?: ""}"
            }

            holder.wx?.apply {
                text = "${item?.weixin ?: ""}"
            }
            holder.phone?.apply {
                text = "${item?.phone ?: ""}"
            }
        }

    }

    /**
     * Adds the Anko row content to itemView and then finds each child by the numeric id that
     * ConnectionListViewHolderUI assigns. Ids 2368592 to 2368598 must match that class exactly.
     */
    class ConnectionListViewHolder(ctx:Context,itemView: LinearLayout?):RecyclerView.ViewHolder(itemView){
        var avator:ImageView? = null
        var vip:TextView? = null
        var username:TextView? = null
        var time:TextView? = null
        var id:TextView? = null
        var wx:TextView? = null
        var phone:TextView? = null

        init {
            // The false argument keeps Anko from setting content itself, so the built view is
            // added to itemView explicitly.
            itemView?.addView(ConnectionListViewHolderUI().createView(AnkoContext.create(ctx,itemView,false)))
            this.avator =   itemView?.findViewById(2368592)
            this.vip =   itemView?.findViewById(2368593)
            this.username =   itemView?.findViewById(2368594)
            this.time =   itemView?.findViewById(2368595)
            this.id =   itemView?.findViewById(2368596)
            this.wx =   itemView?.findViewById(2368597)
            this.phone =   itemView?.findViewById(2368598)


        }


    }

    /**
     * Builds a white rounded card. Its top row holds the avatar next to three stacked texts for
     * member type, name and time. Its bottom row holds three equal columns, each with a caption
     * over a value text.
     */
    class ConnectionListViewHolderUI:AnkoComponent<LinearLayout>{
        override fun createView(ui: AnkoContext<LinearLayout>): View = with(ui){
            verticalLayout {
                backgroundDrawable = GradientDrawable().apply {
                    this.shape = GradientDrawable.RECTANGLE
                    this.setColor(Color.WHITE)
                    // A radius of 10 dp, converted to pixels.
                    this.cornerRadius = dip(10).toFloat()
                }

                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL

                    leftPadding = UIUtils.getWR1080P(ui.ctx, 31)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    bottomPadding = UIUtils.getWR1080P(ui.ctx, 40)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 73)

                    imageView {
                        id = 2368592
                    }.lparams {
                        width = UIUtils.getWR1080P(ui.ctx, 243)
                        height = UIUtils.getWR1080P(ui.ctx, 243)
                    }

                    verticalLayout {
                        textView {
                            id = 2368593
                            textColor = 0xFF45BDB4.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,62))
                        }

                        textView {
                            id = 2368594
                            textColor = 0xFF333333.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,44))
                        }


                        textView {
                            id = 2368595
                            textColor = 0xFF333333.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,44))
                        }
                    }.lparams {
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 34)
                        width = matchParent
                        height = wrapContent

                    }

                }.lparams {
                    width = UIUtils.getWidthRate(ui.ctx, 1.0f)
                    height = wrapContent
                }


                linearLayout {
                    orientation = LinearLayout.HORIZONTAL

                    leftPadding = UIUtils.getWR1080P(ui.ctx, 47)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 47)
                    bottomPadding = UIUtils.getWR1080P(ui.ctx, 32)


                    // Parallel arrays: index i pairs a caption with the value view id, and the
                    // order must match the holder's id, wx and phone lookups.
                    val texts = arrayOf("编界ID","微信","电话")
                    val childIds = arrayOf<Int>(2368596,2368597,2368598)

                    // Destructuring IndexedValue takes only its index; the caption is read through
                    // texts[index].
                    for ((index) in texts.withIndex()){
                        verticalLayout {
                            gravity = Gravity.CENTER


                            textView {
                                text = texts[index]
                                textColor =  0xFF333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,44))
                            }.lparams {
                                gravity = Gravity.CENTER
                            }

                            textView {
                                id = childIds[index]
                                textColor =  0xFF999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,44))
                            }.lparams {
                                gravity = Gravity.CENTER
                            }
                        }.lparams {
                            // Zero width with weight 1 splits the row into three equal columns.
                            width = 0
                            weight =1f
                            height = wrapContent
                        }
                    }

                }.lparams {
                    width = matchParent
                    height = wrapContent
                }
            }
        }

    }
}
