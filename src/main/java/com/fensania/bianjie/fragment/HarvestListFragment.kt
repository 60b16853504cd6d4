/*
 * Shows a paged, pull-to-refresh list of the current user's profit records for one level, with
 * every view built in code through Anko. onCreateView builds the layout and finds the RecyclerView
 * and EasyRefreshLayout by fixed numeric ids. It wires refresh to reset pageIndex to 1 and
 * load-more to increment it, and both then call didGetProfits. didGetProfits sends a signed
 * getProfits request for ten records of the current page: page 1 replaces the adapter, later pages
 * append to its list, and an empty page or error steps pageIndex back through minPage. Each row
 * comes from HarvestAdapterViewHolderUI, and its three text views are found by ids shared between
 * the holder and that UI.
 */
package com.fensania.bianjie.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.HarvestListPojo
import com.fensania.bianjie.utils.UIUtils

import java.util.ArrayList

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.lparams
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class HarvestListFragment : Fragment() {

    /**
     * Sent unchanged as the request's level parameter, so it must be set before the first load to
     * list a different level.
     */
    var level = "1"//收益级别

    /**
     * Assigned to the RecyclerView in HarvestListFragmentUI and looked up again in onCreateView,
     * so both places must use the same value.
     */
    val RECYCLERID = 1

    var recyclerView: RecyclerView? = null
    /**
     * One-based page number: load-more increments it before the request, and minPage undoes that
     * when the page yields nothing.
     */
    var pageIndex = 1
    /**
     * Lets setUserVisibleHint start a load only the first time the fragment becomes visible, until
     * onCreate resets it.
     */
    var isVisiable = false
    var erLayout: EasyRefreshLayout? = null
    var pageAdapter: HarvestListAdapter? = null

    /*
    * 减少页码
    * */
    fun minPage() {
        // Example: a failed refresh leaves pageIndex at 1, this makes it 0, and the clamp restores
        // 1.
        pageIndex--
        if (pageIndex < 1) {
            pageIndex = 1
        }
    }

    /*
    * 刷新或者加载更多完成
    * */
    fun refershComplete() {
        // Both are stopped because refresh and load-more share one request path, and the callback
        // cannot tell which one started it.
        erLayout?.refreshComplete()
        erLayout?.loadMoreComplete()
    }

    /**
     * Builds a RelativeLayout whose full-size EasyRefreshLayout wraps a white, round-cornered
     * RecyclerView with scaled side margins.
     */
    class HarvestListFragmentUI : AnkoComponent<HarvestListFragment> {
        override fun createView(ui: AnkoContext<HarvestListFragment>): View = with(ui) {
            relativeLayout {
                val erLayout = EasyRefreshLayout(ui.ctx)
                // onCreateView finds the refresh layout by this literal id, so the two values must
                // stay identical.
                erLayout.id = 2368640
                erLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                erLayout.setLoadMoreModel(LoadModel.COMMON_MODEL);
                val recylerView = RecyclerView(ui.ctx)
                recylerView.setBackgroundColor(Color.WHITE)
                recylerView.id = ui.owner.RECYCLERID;
                // An empty adapter keeps the list valid until the first page arrives and replaces
                // it.
                recylerView.adapter = HarvestListAdapter();
                recylerView.layoutManager = LinearLayoutManager(ui.ctx);
                recylerView.overScrollMode = View.OVER_SCROLL_NEVER
                val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                // Both side margins come from UIUtils.getWR1080P scaling 56 to this context.
                rlp.leftMargin = UIUtils.getWR1080P(ui.ctx, 56);
                rlp.rightMargin = UIUtils.getWR1080P(ui.ctx, 56);

                recylerView.layoutParams = rlp

                /*
                * 设置圆角
                * */
                val dr = GradientDrawable()
                dr.shape = GradientDrawable.RECTANGLE
                dr.setColor(Color.WHITE)
                dr.cornerRadius = dip(10).toFloat()
                // This drawable replaces the plain white background set earlier, adding 10dp
                // rounded corners.
                recylerView.backgroundDrawable = dr

                erLayout.addView(recylerView)
                addView(erLayout)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The fragment is the AnkoContext owner, so the UI class can read RECYCLERID; the view is
        // not attached to a parent here.
        val view = HarvestListFragmentUI().createView(AnkoContext.create(context, this, false))
        recyclerView = view.findViewById<RecyclerView>(RECYCLERID)
        erLayout = view.findViewById<EasyRefreshLayout>(2368640)
        erLayout?.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onLoadMore() {
                // Incremented before requesting, so a failed or empty page has to be rolled back
                // by minPage.
                pageIndex++
                didGetProfits()
            }

            override fun onRefreshing() {
                pageIndex = 1
                didGetProfits()
            }
        })
        // Starts a refresh straight away, which loads page 1 through onRefreshing.
        erLayout?.autoRefresh(100)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resetting here lets the first visible hint of this instance trigger a load.
        isVisiable = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the first change to visible loads data, and later visibility changes do not
        // refetch.
        if (isVisibleToUser && !isVisiable) {
            isVisiable = true
            didGetProfits()
        }
    }

    private fun didGetProfits() {
        val unionid = UserUtils.getInstance().unionid
        // Nothing is requested while the user has no unionid.
        unionid?.let {
            // Parameters are signed for the "user" module's "getProfits" action, and each page
            // holds at most 10 records.
            val signMap = RequestUtils.getSignMap("user", "getProfits", mapOf(
                    "unionid" to unionid,
                    "level" to level,
                    "page" to pageIndex.toString(),
                    "limit" to "10"
            ))
            RequestUtils.request(RequestUtils.registerApiService(Api::class.java).run {
                getProfits(signMap)
            }, {
                // The result code is compared as the string "200", not as a number.
                if (it.errcode == "200") {
                    if (pageIndex == 1) {
                        // A new adapter for page 1 means a refresh discards any rows appended from
                        // later pages.
                        pageAdapter = HarvestListAdapter(it.data?.profit_list)
                        recyclerView?.adapter = pageAdapter
                    } else {
                        val tempList = it.data?.profit_list
                        // An empty or missing list on a later page means there is no more data,
                        // and rolling back the page lets the next load-more ask for the same
                        // number again.
                        if (tempList != null && tempList.size > 0) {
                            pageAdapter?.profit_list?.addAll(tempList)
                            pageAdapter?.notifyDataSetChanged()
                        } else {
                            Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show()
                            minPage()
                        }
                    }
                } else {
                    // Shows the server's message and rolls back the page number, because no data
                    // was added.
                    Toast.makeText(activity, it.msg, Toast.LENGTH_SHORT).show()
                    minPage()
                }
            }, {
                // Request errors are only logged; the page is rolled back so the next attempt
                // repeats it.
                Log.e("a", it.localizedMessage ?: it.toString())
                minPage()
            }, {
                // The last callback stops both spinners.
                refershComplete()
            })
        }
    }

    /**
     * Later pages are appended to this list in place, and a null list shows zero rows.
     */
    class HarvestListAdapter(var profit_list: ArrayList<HarvestListPojo.HarvestListItem>? = null) : RecyclerView.Adapter<HarvestAdapterViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HarvestAdapterViewHolder {
            val viewGroup = LinearLayout(parent?.context)
            viewGroup.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The parent's context is asserted non-null because the holder needs it to build the
            // row.
            return HarvestAdapterViewHolder(parent?.context!!, viewGroup)
        }

        override fun getItemCount(): Int {
            return profit_list?.size ?: 0
        }

        override fun onBindViewHolder(holder: HarvestAdapterViewHolder, position: Int) {
            // Missing fields show blank text, and a missing amount shows as "¥0".
            val item = profit_list?.get(position)
            holder.apply {
                subTitle?.text = item?.msg ?: ""
                time?.text = item?.create_time ?: ""
                // Example: a profit_level of "12.5" is shown as "¥12.5".
                money?.text = "¥${item?.profit_level ?: "0"}"
            }
        }

    }

    class HarvestAdapterViewHolder(ctx: Context, itemView: LinearLayout?) : RecyclerView.ViewHolder(itemView) {

        var subTitle: TextView? = null
        var time: TextView? = null
        var money: TextView? = null

        init {
            // The row is built without attaching and then added to itemView, whose three text
            // views are then cached by ids matching HarvestAdapterViewHolderUI.
            itemView?.addView(HarvestAdapterViewHolderUI().createView(AnkoContext.create(ctx, itemView!!, false)))
            subTitle = itemView?.findViewById<TextView>(2368593)
            time = itemView?.findViewById<TextView>(2368594)
            money = itemView?.findViewById<TextView>(2368595)
        }

    }

    class HarvestAdapterViewHolderUI : AnkoComponent<LinearLayout> {
        /**
         * Each row is a padded horizontal line, with message and time stacked on the left and the
         * amount in larger text on the right, followed by a divider.
         */
        override fun createView(ui: AnkoContext<LinearLayout>): View = with(ui) {
            verticalLayout {
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    val padding = UIUtils.getWR1080P(ui.ctx, 35);
                    setPadding(padding, padding, padding, padding)
                    verticalLayout {
                        leftPadding = UIUtils.getWR1080P(ui.ctx, 16);
                        textView {
                            id = 2368593
                            textColor = 0xff333333.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 34)).toFloat()
                        }
                        textView {
                            id = 2368594
                            textColor = 0xff666666.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 34)).toFloat()
                        }
                    }.lparams(width = 0, height = LinearLayout.LayoutParams.WRAP_CONTENT) {
                        weight = 1f
                    }
                    textView {
                        id = 2368595
                        textColor = 0xff45bdb4.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 88)).toFloat()
                    }
                }
                // A one-pixel line in colorLine separates consecutive rows.
                view {
                    setBackgroundColor(ctx.resources.getColor(R.color.colorLine))
                }.lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = 1)
            }
        }

    }

}
