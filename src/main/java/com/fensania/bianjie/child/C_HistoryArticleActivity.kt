/*
 * Shows a paged list of the current user's articles with pull-to-refresh and load-more, with every
 * view built in code using Anko. Refresh and load-more both go through didArticleList: page 1
 * builds a new adapter, and later pages are appended to it. pageIndex is state shared by every
 * path, and minPage steps it back when a page fails or comes back empty. Each row has a reference
 * back to the activity, so its taps call openView, editArtcle or delArtcle. A confirmed delete
 * calls the server and then reloads from page 1. Requests are sent only when UserUtils has a
 * non-null unionid.
 */
package com.fensania.bianjie.child

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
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
import com.fensania.bianjie.EditWebViewActivity
import com.fensania.bianjie.R
import com.fensania.bianjie.WebViewActivity
import com.fensania.bianjie.pojo.ArtcleListPojo
import com.fensania.bianjie.pojo.BasePojo
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.noButton
import org.jetbrains.anko.padding
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.yesButton

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class C_HistoryArticleActivity : AppCompatActivity() {

    /**
     * Both views are looked up by id in onCreate after the content view is set. They stay null
     * until then.
     */
    var recyclerView: RecyclerView? = null
    var erLayout: EasyRefreshLayout? = null
    /**
     * C_HistoryArticleActivityUI gives the RecyclerView this id through owner.RECYCLERID, and
     * onCreate uses the same id to find it, so both uses read this one field.
     */
    val RECYCLERID = 0x01
    /**
     * A new adapter is created each time page 1 arrives. Later pages add rows to its data list.
     */
    var pageAdapter: HistoryListAdapter? = null

    /**
     * Page number sent as "page", starting at 1. Refresh, load-more, delete and the failure paths
     * all change it.
     */
    var pageIndex: Int = 1

    /**
     * Takes back a load-more increment after a failed or empty page without going below 1. For
     * example, 3 becomes 2, while 1 drops to 0 and is set back to 1.
     */
    fun minPage() {
        pageIndex--
        if (pageIndex < 1) {
            pageIndex = 1
        }
    }

    /**
     * Stops both the refresh and the load-more indicator, because the same request path serves
     * both and nothing records which one started it.
     */
    fun refershComplete() {
        erLayout?.refreshComplete()
        erLayout?.loadMoreComplete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before the findViewById calls below, or they would find nothing.
        C_HistoryArticleActivityUI().setContentView(this)

        recyclerView = findViewById(RECYCLERID)
        erLayout = findViewById(R.id.erLayout)
        // Refresh resets to page 1 so the adapter is rebuilt. Load-more moves ahead one page so
        // its result is appended.
        erLayout?.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onLoadMore() {
                pageIndex++
                didArticleList()
            }

            override fun onRefreshing() {
                pageIndex = 1
                didArticleList()
            }

        })
        // Starts the first load by asking the refresh layout to refresh, which leads to
        // onRefreshing and a fetch of page 1.
        erLayout?.autoRefresh(100)
    }

    /**
     * Fetches page pageIndex with a limit of 10 items for the current unionid, and only runs when
     * unionid is non-null.
     */
    private fun didArticleList() {
        UserUtils.instance.unionid?.let {
            // The parameter map goes through RequestUtils.getSignMap. The map that call returns is
            // `this` inside apply and is what getArtcleList receives.
            RequestUtils.getSignMap("user", "getArticleList", mapOf(
                    "unionid" to it,
                    "page" to pageIndex.toString(),
                    "limit" to "10"))
                    .apply {
                        RequestUtils.request(RequestUtils.registerApiService(Api::class.java)
                                .getArtcleList(this),
                                { t: ArtcleListPojo ->
                                    if (t.errcode == "200") {
                                        // Page 1 replaces the whole adapter, so a refresh drops
                                        // rows loaded before it. The response's own list becomes
                                        // the adapter's list.
                                        if (pageIndex == 1) {
                                            pageAdapter = HistoryListAdapter(this@C_HistoryArticleActivity, t.data)
                                            recyclerView?.adapter = pageAdapter
                                        } else {
                                            // An empty later page shows a fixed message and steps
                                            // pageIndex back, so the next load-more asks for the
                                            // same page again. For example, when page 2 comes back
                                            // empty, pageIndex returns to 1 and the next pull asks
                                            // for page 2 again.
                                            if (t.data == null || t.data?.size!! <= 0) {
                                                Toast.makeText(this@C_HistoryArticleActivity, "没有更多数据", Toast.LENGTH_SHORT).show()
                                                minPage()
                                            } else {
                                                // Adding to the adapter's list changes the same
                                                // ArrayList the rows are drawn from. The full notify
                                                // then redraws every row.
                                                pageAdapter?.data?.addAll(t.data!!)
                                                pageAdapter?.notifyDataSetChanged()
                                            }
                                        }
                                    } else {
                                        // Any errcode other than "200" shows the server's msg and
                                        // rolls the page back, just like an empty page. On page 1,
                                        // minPage keeps the value at 1.
                                        Toast.makeText(this@C_HistoryArticleActivity, t.msg, Toast.LENGTH_SHORT).show()
                                        minPage()
                                    }
                                }, { e: Throwable ->
                                    Log.e("a", e.localizedMessage ?: e.toString())
                                    // Failures reported through the error callback are logged and
                                    // also roll the page back.
                                    minPage()
                                }, {
                                    // Passed as the last callback to RequestUtils.request. This is
                                    // the only place in the list request that stops the refresh
                                    // and load-more indicators.
                                    refershComplete()
                                })
                    }
        }
    }

    /**
     * Adapter for the article rows. act is the activity that receives row taps, and as a nested
     * class the adapter may call the activity's private methods.
     */
    class HistoryListAdapter : RecyclerView.Adapter<HistoryListAdapterViewHolder> {
        var data: ArrayList<ArtcleListPojo.ArtcleListItem>? = null
        var act: C_HistoryArticleActivity? = null

        constructor() : super() {

        }

        /**
         * Keeps the given list by reference, so later appends to it show up in the rows.
         */
        constructor(a: C_HistoryArticleActivity, t: ArrayList<ArtcleListPojo.ArtcleListItem>?) : this() {
            act = a
            data = t
        }

        /**
         * Each row is a new LinearLayout sized match_parent by wrap_content. The view holder then
         * fills it with the Anko row layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HistoryListAdapterViewHolder {
            val ll = LinearLayout(parent?.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
            return HistoryListAdapterViewHolder(parent?.context!!, ll)
        }

        /**
         * A null list gives zero rows.
         */
        override fun getItemCount(): Int = data?.size ?: 0

        /**
         * Click listeners are set again on every bind, so each one captures the item bound at this
         * position.
         */
        override fun onBindViewHolder(holder: HistoryListAdapterViewHolder, position: Int) {
            val item = data?.get(position)
            Glide.with(holder.image?.context).load(item?.cover).into(holder.image)
            holder.title?.text = item?.title ?: ""
            holder.create_time?.text = item?.pub_time ?: ""
            // Each text falls back to an empty string when the item or its field is null.
            holder.viewCount?.text = item?.viewed_times ?: ""

            // Edit opens copy_edit_url, delete asks for confirmation first, and a tap on the row
            // body opens view_url.
            holder.editBtn?.onClick {
                act?.editArtcle(item?.copy_edit_url)
            }
            holder.delBtn?.onClick {
                act?.delArtcle(item?.id)
            }

            holder.parent?.onClick {
                act?.openView(item?.view_url)
            }
        }
    }

    /**
     * Passes the URL to WebViewActivity as the "url" extra, even when it is null.
     */
    private fun openView(view_url: String?) {
        startActivity<WebViewActivity>("url" to view_url)
    }


    /**
     * Opens the edit page with the URL as "url" and the current unionid as "uid". Nothing opens
     * when unionid is null.
     */
    private fun editArtcle(copy_edit_url: String?) {
        UserUtils.instance.unionid?.let {
            startActivity<EditWebViewActivity>("url" to copy_edit_url, "uid" to it)
        }

    }

    /**
     * Only the yes button goes on to didDel. The no button just closes the dialog.
     */
    private fun delArtcle(id: String?) {
        alert {
            title = "温馨提示:"
            message = "确定要删除该文章吗?"
            noButton { }
            yesButton {
                didDel(id)
            }
        }.show()
    }

    /**
     * Sends a delete for article_id with the current unionid. On success it reloads from page 1,
     * which rebuilds the adapter so the row disappears. On any other errcode it only shows msg,
     * and the list stays as it is.
     */
    internal fun didDel(id: String?) {
        UserUtils.instance.unionid?.let {
            RequestUtils.getSignMap("user", "deleteArc", mapOf(
                    "unionid" to it,
                    "article_id" to id as String))
                    .apply {
                        RequestUtils.request(RequestUtils.registerApiService(Api::class.java)
                                .delArtcle(this),
                                { t: BasePojo ->
                                    if (t.errcode == "200") {
                                        Toast.makeText(this@C_HistoryArticleActivity, t.msg, Toast.LENGTH_SHORT).show()
                                        // Setting page 1 before reloading sends the response down
                                        // the rebuild branch rather than the append branch.
                                        pageIndex = 1
                                        didArticleList()
                                    } else {
                                        Toast.makeText(this@C_HistoryArticleActivity, t.msg, Toast.LENGTH_SHORT).show()
                                    }

                                }, { e: Throwable ->
                                    Log.e("a", e.localizedMessage ?: e.toString())
                                },
                                { })
                    }
        }
    }

    /**
     * Holds the row's views, found by id after the Anko row layout has been added to the row
     * container.
     */
    class HistoryListAdapterViewHolder : RecyclerView.ViewHolder {

        var image: ImageView? = null
        var title: TextView? = null
        var create_time: TextView? = null
        var viewCount: TextView? = null
        var editBtn: ImageView? = null
        var delBtn: ImageView? = null
        var parent: LinearLayout? = null

        constructor(ctx: Context, itemView: LinearLayout?) : super(itemView) {

            // The row layout must be added to itemView before the lookups below, or they would all
            // find nothing.
            itemView?.addView(HistoryListAdapterViewHolderUI().createView(AnkoContext.create(ctx, itemView)))

            image = itemView?.findViewById(R.id.image)
            title = itemView?.findViewById(R.id.title)
            create_time = itemView?.findViewById(R.id.create_time)
            viewCount = itemView?.findViewById(R.id.viewCount)
            editBtn = itemView?.findViewById(R.id.editBtn)
            delBtn = itemView?.findViewById(R.id.delBtn)
            // This is the inner horizontal layout with id R.id.parent, not the RecyclerView.
            // Tapping it opens the article.
            parent = itemView?.findViewById(R.id.parent)
        }
    }

    /**
     * Row layout: a horizontal block with a square cover on the left and a text column on the
     * right, followed by a thin divider line.
     */
    class HistoryListAdapterViewHolderUI : AnkoComponent<LinearLayout> {
        override fun createView(ui: AnkoContext<LinearLayout>): View {
            with(ui) {
                verticalLayout {
                    linearLayout {
                        id = R.id.parent
                        orientation = LinearLayout.HORIZONTAL
                        // Sizes in these layouts come from UIUtils.getWR1080P with the given
                        // number. Text sizes come from UIUtils.getTextSizePX and then px2sp,
                        // because a TextView's textSize setter takes sp.
                        padding = UIUtils.getWR1080P(ctx, 35)
                        imageView {
                            id = R.id.image
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }.lparams(UIUtils.getWR1080P(ctx, 198), UIUtils.getWR1080P(ctx, 198))

                        verticalLayout {
                            leftPadding = UIUtils.getWR1080P(ctx, 16)
                            textView {
                                id = R.id.title
                                // The title stays on one line and is cut off with an ellipsis at
                                // the end.
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                textColor = 0xFF333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                textView {
                                    id = R.id.create_time
                                    textColor = 0xFF999999.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 29))
                                }
                                imageView {
                                    imageResource = R.mipmap.ic_eyes
                                }.lparams(UIUtils.getWR1080P(ctx, 32), UIUtils.getWR1080P(ctx, 32)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    leftMargin = UIUtils.getWR1080P(ctx, 29)
                                    rightMargin = UIUtils.getWR1080P(ctx, 10)
                                }
                                textView {
                                    id = R.id.viewCount
                                    textColor = 0xFF999999.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 29))
                                }
                            }
                            // Zero height with weight 1 lets the button row take the text column's
                            // leftover height. BOTTOM gravity then puts the edit and delete icons
                            // at the bottom of that space.
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.BOTTOM
                                imageView {
                                    id = R.id.editBtn
                                    imageResource = R.mipmap.ic_btn_edit
                                }
                                imageView {
                                    id = R.id.delBtn
                                    imageResource = R.mipmap.ic_btn_del
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 15)
                                }
                            }.lparams {
                                height = 0
                                width = matchParent
                                weight = 1f
                            }

                        }.lparams {
                            // The column fills the row's height, so the space the button row takes
                            // up depends on the height of the cover beside it.
                            height = matchParent
                            width = matchParent
                        }

                    }

                    view {
                        backgroundColor = ctx.resources.getColor(R.color.colorLine)
                    }.lparams {
                        width = matchParent
                        // The divider is 1 raw pixel high and is not converted through UIUtils
                        // like the other sizes.
                        height = 1
                    }
                }
            }
            return ui.view
        }
    }

    /**
     * Screen layout from top to bottom: a back icon, a title row, and the refresh layout holding
     * the list.
     */
    class C_HistoryArticleActivityUI : AnkoComponent<C_HistoryArticleActivity> {
        override fun createView(ui: AnkoContext<C_HistoryArticleActivity>): View {
            with(ui) {
                verticalLayout {

                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx, 57)
                        topPadding = UIUtils.getWR1080P(ctx, 27)
                        rightPadding = UIUtils.getWR1080P(ctx, 57)
                        orientation = LinearLayout.HORIZONTAL

                        imageView {
                            onClick {
                                // owner is the activity, so the back icon closes this screen.
                                owner.finish()
                            }
                            imageResource = R.mipmap.ic_back
                        }

                    }.lparams {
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
                            text = "历史文章"
                            textColor = Color.BLACK
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                        }.lparams {
                            weight = 1f
                            width = 0
                            height = wrapContent
                        }

                        imageView {
                            imageResource = R.mipmap.ic_launcher
                            // INVISIBLE still takes up layout space, so the title row keeps the
                            // icon's height even though nothing is shown.
                            visibility = View.INVISIBLE
                        }

                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    relativeLayout {
                        // Created directly instead of through the Anko DSL. onCreate finds it by
                        // its R.id.erLayout id.
                        val erLayout = EasyRefreshLayout(ctx)
                        erLayout.id = R.id.erLayout
                        erLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        // Sets the refresh layout's load-more model to LoadModel.COMMON_MODEL, so
                        // scrolling to the end can reach onLoadMore.
                        erLayout.setLoadMoreModel(LoadModel.COMMON_MODEL)

                        val recylerView = RecyclerView(ctx)
                        // owner.RECYCLERID ties this id to the findViewById call in onCreate.
                        recylerView.id = owner.RECYCLERID
                        recylerView.backgroundColor = Color.WHITE
                        // A RecyclerView lays out no rows without a layout manager. This one is a
                        // vertical list.
                        recylerView.layoutManager = LinearLayoutManager(ctx)
                        recylerView.overScrollMode = View.OVER_SCROLL_NEVER
                        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                        rlp.leftMargin = UIUtils.getWR1080P(ctx, 56)
                        rlp.rightMargin = UIUtils.getWR1080P(ctx, 56)
                        recylerView.layoutParams = rlp
                        // Replaces the plain white background set above with a white rectangle
                        // with corners rounded by dip(10).
                        recylerView.backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        // The list is placed inside the refresh layout so the refresh layout can
                        // handle pull and load-more gestures on it.
                        erLayout.addView(recylerView)
                        addView(erLayout)
                    }

                }
            }
            return ui.view
        }
    }
}
