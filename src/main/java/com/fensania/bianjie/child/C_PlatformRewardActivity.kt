/*
 * Shows the current user's platform rewards as a paged list with pull-to-refresh and load-more.
 * onCreate builds the Anko layout and finds the refresh layout and RecyclerView by the numeric ids
 * that layout assigns. It then routes both refresh and load-more events into didGetRewardList.
 * That method requests one page of ten items at pageIndex: page 1 replaces the adapter, later
 * pages append to it, and an error or empty later page steps pageIndex back through minPage.
 * pageIndex and pageAdapter are state shared by the event callbacks and the response handler.
 */
package com.fensania.bianjie.child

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.PlatFromRewardPojo
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/*
平台打赏
 */

class C_PlatformRewardActivity : AppCompatActivity(){

    /**
     * View id the layout gives the RecyclerView so onCreate can find it; it must not clash with
     * the other numeric ids used in these layouts.
     */
    val RECYCLERID = 1
    /**
     * One-based page number sent as "page"; load-more raises it before the request, and minPage
     * undoes that if the page brings nothing.
     */
    var pageIndex = 1

    /**
     * Undoes a load-more increment after a failed or empty load, never going below 1, so the next
     * load-more asks for the same page again. For example, 3 becomes 2, and 1 becomes 0 and is
     * clamped back to 1.
     */
    fun minPage(){
        pageIndex --
        if(pageIndex < 1 ){
            pageIndex = 1
        }
    }

    /**
     * Ends both indicators, because one request path serves refresh and load-more alike and does
     * not record which event started it.
     */
    fun refershComplete(){
        erLayout?.refreshComplete()
        erLayout?.loadMoreComplete()

    }


    /**
     * Both views stay null until onCreate finds them after setContentView.
     */
    var recyclerView : RecyclerView? = null
    var erLayout : EasyRefreshLayout?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below, since the views exist only once this
        // layout is set.
        C_PlatformRewardActivityUI().setContentView(this)

        recyclerView = findViewById<RecyclerView>(RECYCLERID)

        // 与界面中刷新布局设置的 id 一致
        erLayout = findViewById<EasyRefreshLayout>(2368640)

        // Both events share didGetRewardList and differ only in how they set pageIndex first.
        erLayout?.addEasyEvent(object : EasyRefreshLayout.EasyEvent{
            override fun onLoadMore() {
                // Raised first so the request asks for the next page.
                pageIndex ++
                didGetRewardList()
            }

            override fun onRefreshing() {
                // Reset to 1 so the response replaces the adapter instead of appending.
                pageIndex = 1
                didGetRewardList()
            }
        })
        // Starts a refresh on open so the first page is loaded through onRefreshing.
        erLayout?.autoRefresh(100)



    }

    /**
     * Builds a back-button row, a title row, and a refresh layout that wraps the reward list.
     */
    class C_PlatformRewardActivityUI : AnkoComponent<C_PlatformRewardActivity>{
        override fun createView(ui: AnkoContext<C_PlatformRewardActivity>): View {
            return ui.apply {

                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx, 57)
                        topPadding = UIUtils.getWR1080P(ctx, 27)
                        rightPadding = UIUtils.getWR1080P(ctx, 57)
                        orientation = LinearLayout.HORIZONTAL

                        imageView {
                            onClick {
                                owner.finish()
                            }
                            imageResource = R.mipmap.ic_back
                        }
                    }.lparams(){
                        width = matchParent
                        height = wrapContent
                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ctx, 63)
                        rightPadding = UIUtils.getWR1080P(ctx, 63)
                        topPadding = UIUtils.getWR1080P(ctx, 73)
                        gravity = Gravity.CENTER_VERTICAL

                        textView {
                            text = "我的奖励"
                            textColor = Color.BLACK
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                        }.lparams(){
                            // Zero width with weight 1 lets the title take the remaining width;
                            // the invisible image still occupies layout space.
                            width = 0
                            height = wrapContent
                            weight = 1f
                        }

                        imageView {
                            visibility = View.INVISIBLE
                            imageResource = R.mipmap.ic_launcher
                        }
                    }.lparams(){
                        width = matchParent
                        height = wrapContent
                    }

                    relativeLayout {
                        // Created by hand rather than with the DSL; id 2368640 must match the
                        // lookup in onCreate.
                        val erLayout = EasyRefreshLayout(ctx)
                        erLayout.id = 2368640
                        erLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        erLayout.setLoadMoreModel(LoadModel.COMMON_MODEL)

                        val recyclerView = RecyclerView(ctx)
                        recyclerView.id = owner.RECYCLERID
                        recyclerView.backgroundColor = Color.WHITE
                        // Starts with an adapter holding null data, so nothing shows until the
                        // first response replaces it.
                        recyclerView.adapter = ReWardListAdapter()
                        recyclerView.layoutManager = LinearLayoutManager(ctx)
                        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        rlp.leftMargin = UIUtils.getWR1080P(ctx, 56)
                        rlp.rightMargin = UIUtils.getWR1080P(ctx, 56)
                        recyclerView.layoutParams = rlp

                        // This drawable replaces the plain white backgroundColor set above, adding
                        // rounded corners.
                        val dr = GradientDrawable()//配置背景样式
                        dr.shape = GradientDrawable.RECTANGLE
                        dr.setColor(Color.WHITE)
                        dr.cornerRadius = dip(10).toFloat()
                        recyclerView.backgroundDrawable = dr//设置背景样式

                        // The RecyclerView becomes the content of the refresh layout, which is
                        // then added to the relative layout.
                        erLayout.addView(recyclerView)
                        addView(erLayout)
                    }


                }

            }.view
        }
    }

    /**
     * Builds the row UI into the given LinearLayout, then looks up the three TextViews by the ids
     * set in ReWardListAdapterViewHolderUI. If itemView is null, nothing is built and all three
     * fields stay null.
     */
    class ReWardListAdapterViewHolder(ctx:Context, itemView: LinearLayout?): RecyclerView.ViewHolder(itemView){
        var title: TextView? = null
        var subTitle:TextView? = null
        var price: TextView? = null
        init {
            if(null != itemView)
                itemView.run {
                    this.addView(ReWardListAdapterViewHolderUI().createView(AnkoContext.create(ctx, this)))
                 }
                title = itemView?.findViewById<TextView>(2368592)
                subTitle = itemView?.findViewById<TextView>(2368593)
                price = itemView?.findViewById<TextView>(2368594)
        }

    }

    /**
     * One row: title and subtitle stacked on the left and taking the spare width, the price on the
     * right, then a full-width divider.
     */
    class ReWardListAdapterViewHolderUI : AnkoComponent<LinearLayout>{
        override fun createView(ui: AnkoContext<LinearLayout>): View {
            return ui.apply {
                verticalLayout(){
                    linearLayout(){
                        orientation = LinearLayout.HORIZONTAL
                        padding = UIUtils.getWR1080P(ctx, 35)

                        verticalLayout {

                            leftPadding = UIUtils.getWR1080P(ctx, 16)

                            textView{
                                id = 2368592
                                textColor = 0xff666666.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 34))
                            }

                            textView{
                                id = 2368593
                                textColor = 0xff666666.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 34))
                            }
                        }.lparams(){
                            width = 0
                            weight = 1f
                            height = wrapContent
                        }

                        textView {
                            id = 2368594
                            textColor = 0xff45bdb4.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 88))
                        }
                    }
                    view{
                        backgroundColor = ui.ctx.resources.getColor(R.color.colorLine)
                    }.lparams(){
                        // A height of 1 is one pixel, not a dp value.
                        height = 1
                        width  = matchParent
                    }
                }
            }.view

        }

    }


    /**
     * Null data counts as zero items. For later pages, new rewards are added to this same list in
     * place.
     */
    class ReWardListAdapter (var data:ArrayList<PlatFromRewardPojo.PlatFromRewardItem>? = null) : RecyclerView.Adapter<ReWardListAdapterViewHolder>() {
        override fun onBindViewHolder(holder: ReWardListAdapterViewHolder, position: Int) {

            // Missing fields are shown as empty text, and the price always gets the ¥ prefix: a
            // reward of "5" shows as "¥5", and a null reward shows as "¥".
            val item = data?.get(position)
            holder.title?.text = item?.log?: ""
            holder.subTitle?.text = item?.reward_time?: ""
            holder.price?.text = "¥" + (item?.reward  ?: "")

        }

        override fun getItemCount(): Int {
            return data?.size?: 0
        }

        /**
         * Each row is wrapped in a full-width LinearLayout; ctx!! throws if parent is null.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ReWardListAdapterViewHolder {
            val ctx = parent?.context
            val ll = LinearLayout(ctx)
            ll.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return ReWardListAdapterViewHolder(ctx!!, ll)
        }

    }

    /**
     * If unionid is null, no request is made and the refresh indicators are not cleared.
     */
    private fun didGetRewardList(){
            var unionid =  UserUtils.instance.unionid
            unionid?.run {

                // Builds the request map with RequestUtils.getSignMap for service "user", action
                // "getReward", with unionid, the current page and a limit of 10.
                var map = RequestUtils.getSignMap("user", "getReward", mapOf(Pair("unionid", this), Pair("page", pageIndex.toString()), Pair("limit", "10")))
                RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getRewardList(map), {
                    if(it.errcode.equals("200")){
                        // Page 1 swaps in a new adapter, dropping whatever was listed before; null
                        // data shows as an empty list.
                        if(pageIndex == 1){
                             pageAdapter = ReWardListAdapter(it.data)
                            recyclerView?.adapter = pageAdapter
                        }else{
                            var rewards = it.data
                            // An empty or null later page shows "没有更多数据" and steps the page back.
                            if(null != rewards && rewards.size > 0 )  {
                                pageAdapter?.data?.addAll(rewards)
                                pageAdapter?.notifyDataSetChanged()
                            }else{
                                Toast.makeText(this@C_PlatformRewardActivity, "没有更多数据", Toast.LENGTH_SHORT).show()
                                minPage()
                            }
                        }

                    }else{
                        // Any errcode other than "200" shows the server's msg and rolls the page
                        // back.
                        Toast.makeText(this@C_PlatformRewardActivity, it.msg, Toast.LENGTH_SHORT).show()
                        minPage()
                    }

                },{
                    // The error callback logs the failure and rolls the page back.
                    Log.e("a", it.localizedMessage ?: it.toString())
                    minPage()
                },{
                    // Last callback passed to the request; it clears both refresh and load-more
                    // indicators.
                    refershComplete()
                })
            }
    }

    /**
     * Adapter from the latest page-1 load; later pages append to its data.
     */
    var pageAdapter : ReWardListAdapter?= null
}
