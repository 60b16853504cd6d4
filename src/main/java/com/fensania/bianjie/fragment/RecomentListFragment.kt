/*
 * Shows a scrolling list of articles fetched from the API, with one banner row at the top built
 * from the stored user info. The fragment builds a RecyclerView in code with Anko and loads the
 * list the first time it becomes visible after its view is created. It then hands the result to
 * RecomentListAdapter. The adapter builds banner and article rows in code and finds their child
 * views by fixed numeric ids that the UI components assign. Taps on rows and icons go back to the
 * fragment's private methods, which start web-view activities.
 */
package com.fensania.bianjie.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gc.flashview.FlashView
import com.fensania.bianjie.EditWebViewActivity
import com.fensania.bianjie.R
import com.fensania.bianjie.WebViewActivity
import com.fensania.bianjie.pojo.RecommentArtcleListPojo
import com.fensania.bianjie.pojo.UserInfoItemBannerPojo
import com.fensania.bianjie.pojo.UserInfoPojo
import com.fensania.bianjie.utils.GsonUtils
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class RecomentListFragment :Fragment(){
    /**
     * Makes sure the list loads only once per created view: onCreateView sets it to false, and
     * setUserVisibleHint sets it to true just before it loads.
     */
    var isVisiable = false
    var recyclerView:RecyclerView? = null
    /**
     * Sent as cat_id in the article-list request; the fragment itself never assigns it, so any
     * other value has to come from outside.
     */
    var catId = ""

    /**
     * Id given to the RecyclerView by RecomentListFragmentUI through owner, so onCreateView can
     * find the view again.
     */
    public val RECYCLERID = 1

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing this fragment as the AnkoContext owner is what lets the UI read
        // owner.RECYCLERID.
        var view = RecomentListFragmentUI().createView(AnkoContext.create(context,this))

        recyclerView = view.findViewById(RECYCLERID)

        // Resetting here means a recreated view loads the list again on its next visible hint.
        isVisiable = false

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // A true hint loads only when nothing has been loaded yet; later true hints and any false
        // hint do nothing beyond the superclass call.
        if (isVisibleToUser && !isVisiable){
            isVisiable = true
            didGetArticleList(catId)
        }
    }

    class RecomentListFragmentUI : AnkoComponent<RecomentListFragment> {
        override fun createView(ui: AnkoContext<RecomentListFragment>):View  = with(ui){

            relativeLayout {
                // The list fills the RelativeLayout, with side margins from
                // UIUtils.getWR1080P(ctx,56) and the over-scroll effect turned off.
                var recylerView = RecyclerView(ctx).apply {
                    backgroundColor = Color.WHITE
                    id = owner.RECYCLERID
                    layoutManager = LinearLayoutManager(ctx)
                    overScrollMode = View.OVER_SCROLL_NEVER

                    layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent).apply {
                        leftMargin = UIUtils.getWR1080P(ctx,56)
                        rightMargin = UIUtils.getWR1080P(ctx,56)
                    }
                }
                addView(recylerView)
            }
        }


    }

    private fun didGetArticleList(cat_id:String){
        // Builds the signed parameter map for the Article/articleList call; request then takes a
        // success callback, an error callback and an empty third callback.
        var map = RequestUtils.getSignMap("Article", "articleList", mapOf(Pair("cat_id", cat_id)))
        var apiService = RequestUtils.registerApiService<Api>(Api::class.java)
        RequestUtils.request<RecommentArtcleListPojo>(apiService.GetArticleList(map),
            {
                // A new adapter is installed only for errcode "200"; other codes leave the list as
                // it was. If article_list is null, the adapter still shows the banner row alone.
                if (it.errcode == "200"){
                    recyclerView?.adapter = RecomentListAdapter(this,it.data?.article_list)
                }

            },
            {
                // Failures are only logged; isVisiable stays true, so becoming visible again does
                // not retry.
                Log.e("a",it.localizedMessage ?: it.toString())

            },

            { })

    }

    /**
     * Starts WebViewActivity with the url extra, which may be null.
     */
    private fun openView(view_url:String?){
        var intent = Intent(getContext(),WebViewActivity::class.java)
        intent.putExtra("url",view_url)
        startActivity(intent)
    }

    /**
     * Without a unionid nothing starts; with one, EditWebViewActivity gets both the url and the
     * uid.
     */
    private fun editArtcle(copy_edit_url:String?){
        var uid = UserUtils.getInstance().getUnionid()

        if (uid != null) {
            val intent = Intent(getContext(),EditWebViewActivity::class.java)
            intent.putExtra("url",copy_edit_url)
            intent.putExtra("uid",uid)
            startActivity(intent)
        }
    }
    private fun colletArtcle(copy_url:String?){
        var uid = UserUtils.getInstance().getUnionid()
        // Same flow as editArtcle, but the suffix is appended first; for example "a" becomes
        // "a##platform=android".
        var url = copy_url + "##platform=android"

        if (uid != null) {
            val intent = Intent(getContext(),EditWebViewActivity::class.java)
            intent.putExtra("url",url)
            intent.putExtra("uid",uid)
            startActivity(intent)
        }
    }

    /**
     * Common base type, so one adapter can return either kind of holder.
     */
    abstract class BaseViewHolder(itemView:View?) :RecyclerView.ViewHolder(itemView){

    }

    /**
     * Adds the banner layout into the LinearLayout that onCreateViewHolder created.
     */
    class BannerViewHolder(ctx: Context, itemView:LinearLayout?): BaseViewHolder(itemView){
        init {
            itemView?.addView(BannerViewHolderUI().createView(AnkoContext.create(ctx,itemView)))
        }

        /**
         * This lookup works because the init block above runs first, since Kotlin runs
         * initializers in declaration order; the id matches the one set on the FlashView below.
         */
        var flashView = itemView?.findViewById<FlashView>(2368624)

    }

    /**
     * Banner layout: a FlashView of height getWR1080P(ctx,321), with a #F4F4F4 strip of height
     * getWR1080P(ctx,20) placed below it.
     */
    class BannerViewHolderUI: AnkoComponent<LinearLayout>{
        override fun createView(ui: AnkoContext<LinearLayout>): View =with(ui){
            relativeLayout {
                val flashView = FlashView(ctx)
                flashView.layoutParams = RelativeLayout.LayoutParams(matchParent, UIUtils.getWR1080P(ctx,321))
                flashView.id = 2368624
                addView(flashView)

                view {
                    backgroundColor = Color.parseColor("#F4F4F4")
                }.lparams(width = matchParent, height = UIUtils.getWR1080P(ctx,20)) {
                    below(flashView)
                }
            }
        }

    }

    /**
     * Article row layout: a padded horizontal block with a square cover image beside a column of
     * title, time, eye icon with view count, and the collect and edit icons, then a divider.
     */
    class AdapterViewHolderUI: AnkoComponent<LinearLayout>{
        override fun createView(ui: AnkoContext<LinearLayout>): View = with(ui){
            verticalLayout {
                linearLayout {
                    id = 2368608
                    orientation = LinearLayout.HORIZONTAL
                    // The ids set in this layout are the ones AdapterViewHolder uses in
                    // findViewById, so the two must change together.
                    padding = UIUtils.getWR1080P(ctx,35)

                    imageView {
                        id = 2368592
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }.lparams {
                        width = UIUtils.getWR1080P(ctx,198)
                        height = UIUtils.getWR1080P(ctx,198)
                    }

                    verticalLayout {
                        leftPadding = UIUtils.getWR1080P(ctx,16)
                        textView {
                            id = 2368593
                            setSingleLine(true)
                            ellipsize = TextUtils.TruncateAt.END
                            textColor = Color.parseColor("#333333")
                            textSize = px2sp(UIUtils.getTextSizePX(ctx,44))
                        }

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            textView {
                                id = 2368594
                                textColor = Color.parseColor("#999999")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,29))
                            }

                            imageView {
                                imageResource = R.mipmap.ic_eyes
                            }.lparams {
                                width = UIUtils.getWR1080P(ctx,32)
                                height = UIUtils.getWR1080P(ctx,32)
                                gravity = Gravity.CENTER_VERTICAL
                                leftMargin = UIUtils.getWR1080P(ctx,29)
                                rightMargin = UIUtils.getWR1080P(ctx,10)

                            }

                            textView {
                                id = 2368595
                                textColor = Color.parseColor("#999999")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,29))
                            }

                        }

                        // With height 0 and weight 1 this row takes the column's remaining height,
                        // and Gravity.BOTTOM puts the icons at its bottom edge.
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.BOTTOM
                            imageView {
                                id = 2368596
                                imageResource = R.mipmap.ic_one_caiji

                            }

                            imageView {
                                id = 2368597
                                imageResource = R.mipmap.ic_one_edit

                            }.lparams {
                                leftMargin = UIUtils.getWR1080P(ctx,15)
                            }


                        }.lparams {
                            width = matchParent
                            height = 0
                            weight = 1.0f
                        }

                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }

                }

                view {
                    backgroundColor = ctx.resources.getColor(R.color.colorLine)

                }.lparams {
                    // Divider one pixel high.
                    height = 1
                    width = matchParent

                }


            }
        }
    }

    /**
     * Each field is looked up by an id from AdapterViewHolderUI; they must stay declared after the
     * init block, or the lookups run before the layout is added.
     */
    class AdapterViewHolder(ctx: Context, itemView: LinearLayout?): BaseViewHolder(itemView)
    {
        init {
            itemView?.addView(AdapterViewHolderUI().createView(AnkoContext.create(ctx,itemView)))
        }

        var parent = itemView?.findViewById<LinearLayout>(2368608)

        var image = itemView?.findViewById<ImageView>(2368592)
        var title = itemView?.findViewById<TextView>(2368593)

        var create_time = itemView?.findViewById<TextView>(2368594)
        var viewCount = itemView?.findViewById<TextView>(2368595)

        var collectBtn = itemView?.findViewById<ImageView>(2368596)
        var editBtn = itemView?.findViewById<ImageView>(2368597)

    }

    /**
     * Keeps a reference to the fragment so row taps can call its private methods; Kotlin lets a
     * nested class use private members of its outer class.
     */
    class RecomentListAdapter(fragment: RecomentListFragment, data:ArrayList<RecommentArtcleListPojo.RecommentArtcleListItem>?) :
        RecyclerView.Adapter<BaseViewHolder>(){
        val BANNER = 1
        val ITEM = 2

        var fragment :RecomentListFragment? = fragment
        var data = data


        /**
         * BANNER builds a BannerViewHolder and any other type builds an AdapterViewHolder, each
         * around a new full-width LinearLayout; if parent is null, the !! throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            if (viewType == BANNER){
                val ll = LinearLayout(parent?.context).apply {
                    this.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                }
                return BannerViewHolder(parent?.context!!, ll)

            }else{
                val ll = LinearLayout(parent?.context).apply {
                    this.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                }
                return AdapterViewHolder(parent?.context!!, ll)
            }

        }

        override fun getItemCount(): Int {
            // One row more than the data holds, for the banner; for example 5 articles give 6 rows
            // and null data gives 1.
            return (data?.size ?: 0 )+ 1
        }

        // The first row is the banner, the articles follow it
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return BANNER
            }else{
                return ITEM
            }
        }

        /**
         * The banner reads the stored user info on each bind; if it is null, the FlashView gets no
         * images.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            if (getItemViewType(position) == BANNER){
                var h = holder as BannerViewHolder
                var uio: UserInfoPojo?  = UserUtils.getInstance().getUserInfo()
                if (uio != null) {
                    // The banners JSON is parsed into a list, and each img_src is collected in
                    // order for the carousel.
                    var banners = GsonUtils.fromJsonArray<UserInfoItemBannerPojo>(uio.data?.user_info?.banners, UserInfoItemBannerPojo::class.java)
                    var imgs = ArrayList<String>()

                    banners.withIndex().forEach {
                        imgs.add(it.value.img_src)
                    }
                    h.flashView?.setImageUris(imgs)
                    h.flashView?.setCarousel(true)
                }
            }else{
                // Subtracts 1 to step past the banner; for example position 3 shows data[2].
                var item: RecommentArtcleListPojo.RecommentArtcleListItem? = data?.get(position - 1)
                var h = holder as AdapterViewHolder

                // Glide loads the cover into the image view; a null item leaves every text field
                // set to "".
                h.image?.let { Glide.with(it.context) }?.load(item?.cover)?.into(h.image)
                h.title?.text = item?.title ?: ""
                h.create_time?.text = item?.pub_time ?: ""
                h.viewCount?.text = item?.viewed_times ?: ""

                // The listeners are set again on every bind, replacing the old ones, so a recycled
                // row acts on the item it now shows.
                h.parent?.onClick {
                    fragment?.openView(item?.view_url)
                }

                // The collect icon opens the collect flow.
                h.collectBtn?.onClick {
                    fragment?.colletArtcle(item?.copy_url)
                }

                // The edit icon opens the edit page.
                h.editBtn?.onClick {
                    fragment?.editArtcle(item?.copy_edit_url)
                }
            }
        }


    }

}
