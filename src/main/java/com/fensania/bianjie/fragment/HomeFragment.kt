/*
 * Builds the home screen in code with Anko: a header with a title and a round avatar, a banner
 * carousel, a link box that opens an editor web page, and two rows of three shortcut tiles that
 * start other screens. onCreateView builds the tree through HomeFragmentUI, then finds the avatar
 * and the banner by the ids the builder gave them and keeps both in fields. onResume reads the
 * current user info from UserUtils each time the fragment resumes. It then loads the avatar with
 * Glide and passes the banner image URIs to the FlashView. The ids set in the builder and the ids
 * looked up in onCreateView must stay equal, or the fields stay null.
 */
package com.fensania.bianjie.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gc.flashview.FlashView
import com.fensania.bianjie.EditWebViewActivity
import com.fensania.bianjie.R
import com.fensania.bianjie.WebViewActivity
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.home.H_ConnectionsActivity
import com.fensania.bianjie.home.H_ShareAdsActivity
import com.fensania.bianjie.home.H_SmallCardActivity
import com.fensania.bianjie.home.H_VipLevelActivity
import com.fensania.bianjie.pojo.UserInfoItemBannerPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.GsonUtils
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

import track.com.pandaeyes.common.UserUtils

class HomeFragment : Fragment() {

    /**
     * Id given to the avatar ImageView through owner.IMAGEID in HomeFragmentUI and used again in
     * onCreateView to find it; it must not clash with the banner id 2368624 or any other id in
     * this tree.
     */
    val IMAGEID: Int = 1
    /**
     * Banner carousel found in onCreateView; it is null before then, so onResume reaches it only
     * through a safe call.
     */
    var flashView: FlashView? = null
    /**
     * Avatar view found in onCreateView and used as Glide's target in onResume.
     */
    var avator: ImageView? = null

    /**
     * The lookups run only after createView has built the whole tree, so both views already exist;
     * context!! throws if the fragment is not attached to a context.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = HomeFragmentUI().createView(AnkoContext.create(context!!, this))
        avator = rootView.findViewById(IMAGEID)
        flashView = rootView.findViewById(2368624)
        return rootView
    }

    /**
     * Runs on every resume, so the avatar and banners follow any change to the stored user info;
     * when that info is null nothing is loaded and both views keep what they already show.
     */
    override fun onResume() {
        super.onResume()
        //刷新数据
        val uio = UserUtils.instance.userInfo
        if (uio != null) {
            // The default avatar is shown while loading and again if the load fails;
            // DiskCacheStrategy.ALL lets Glide reuse the image from its disk cache on later
            // resumes.
            Glide.with(activity!!)
                    .load(uio.data?.user_info?.head_img)
                    .placeholder(R.mipmap.ic_default_avator)
                    .error(R.mipmap.ic_default_avator)
                    .transform(GlideRoundTransform(activity!!))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(avator)

            // The user info holds banners as JSON text, which GsonUtils parses here into a list of
            // UserInfoItemBannerPojo items.
            val banners = GsonUtils.fromJsonArray(uio.data?.user_info?.banners,
                    UserInfoItemBannerPojo::class.java)
            // With an empty list the FlashView is not touched and keeps its previous images.
            if (banners.size > 0) {
                val imgs = arrayListOf<String>()
                for ((i, b) in banners.withIndex()) {
                    // Collects each banner's img_src in list order, which becomes the carousel
                    // order.
                    imgs.add(b.img_src)
                }
                //set banner
                flashView?.setImageUris(imgs)
            }
        }

    }

    /**
     * Multiplies by the screen density and does not round, e.g. 10 dp at density 3.0 gives 30f.
     */
    fun dpToPixels(dp: Int, context: Context): Float {
        return dp * context.resources.displayMetrics.density
    }


    /**
     * Builds the whole view tree; owner is the HomeFragment, which is how the avatar gets its id,
     * and sizes go through UIUtils.getWR1080P(ctx, n) instead of raw pixels.
     */
    class HomeFragmentUI : AnkoComponent<HomeFragment> {
        override fun createView(ui: AnkoContext<HomeFragment>) = ui.apply {

            nestedScrollView {
                // Turns off the overscroll glow at both ends of the scroll view.
                overScrollMode = View.OVER_SCROLL_NEVER
                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx, 58)
                        rightPadding = UIUtils.getWR1080P(ctx, 58)
                        orientation = LinearLayout.HORIZONTAL
                        this.lparams(width = matchParent, height = wrapContent) {
                            topMargin = UIUtils.getWR1080P(ctx, 84)
                        }
                        verticalLayout() {
                            this.lparams(width = wrapContent, height = wrapContent) {
                                // Weight 1 lets the title column take all leftover width, which
                                // pushes the avatar to the right edge.
                                weight = 1f
                            }
                            textView {
                                text = "2018年度最佳网络营销工具"
                                textColor = 0xff61bfb6.toInt()
                                // UIUtils.getTextSizePX gives pixels, and px2sp turns them into sp
                                // because the textSize property is read as sp.
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 33)).toFloat()
                            }
                            textView {
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 72)).toFloat()
                                text = "编界"
                            }
                        }
                        imageView {
                            this.lparams(width = UIUtils.getWR1080P(ctx, 160),
                                    height = UIUtils.getWR1080P(ctx, 160))

                            // This id is what onCreateView searches for; tapping the avatar opens
                            // H_AchievementActivity.
                            id = owner.IMAGEID
                            this.onClick {
                                ctx.startActivity<H_AchievementActivity>()
                            }
                        }

                    }


                    verticalLayout() {
                        // banner, looked up by its id in onCreateView
                        val flashView = FlashView(ctx)
                        flashView.layoutParams = LinearLayout.LayoutParams(matchParent, UIUtils.getWR1080P(ctx, 321)).apply {
                            leftMargin = UIUtils.getWR1080P(ctx, 58)
                            rightMargin = UIUtils.getWR1080P(ctx, 58)
                            topMargin = UIUtils.getWR1080P(ctx, 25)
                            bottomMargin = UIUtils.getWR1080P(ctx, 25)
                        }
                        // Must match the literal id looked up in onCreateView.
                        flashView.id = 2368624
                        addView(flashView)


                        verticalLayout() {
                            leftPadding = UIUtils.getWR1080P(ctx, 58)
                            textView {
                                text = "复制文章链接"
                                textColor = 0xff61bfb6.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 33)).toFloat()
                            }
                            textView {
                                text = "开启编界"
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 72)).toFloat()
                            }
                        }

                        // Link entry card: a white rounded rectangle with equal padding, holding
                        // the text field and the open button.
                        linearLayout() {
                            val padding = UIUtils.getWR1080P(ctx, 36)
                            setPadding(padding, padding, padding, padding)
                            orientation = LinearLayout.HORIZONTAL
                            val dr = GradientDrawable()
                            dr.shape = GradientDrawable.RECTANGLE
                            dr.setColor(0xffffffff.toInt())
                            dr.cornerRadius = dip(10).toFloat()
                            backgroundDrawable = dr
                            gravity = Gravity.CENTER_VERTICAL
                            // Filled in by the editText block while the tree is built, so by the
                            // time the button can be clicked it refers to the field.
                            var inputView: EditText? = null
                            editText {
                                hint = "将复制的微信文章链接，粘贴到这里"
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 33)).toFloat()
                                textColor = 0xff000000.toInt()
                                hintTextColor = 0xff666666.toInt()
                                background = null
                                lparams(width = wrapContent, height = wrapContent){
                                    // Weight 1 lets the field fill the row beside the fixed-size
                                    // button.
                                    weight = 1f
                                }
                                inputView = this
                            }

                            imageView {
                                imageResource = R.mipmap.ic_open_editor
                                this.onClick {
                                    // The text is trimmed, so an empty or whitespace-only entry
                                    // takes the toast branch.
                                    val linkUrl = inputView?.text?.toString()?.trim()
                                    if (linkUrl.isNullOrEmpty()) {
                                        Toast.makeText(ctx, "请输入微信链接!", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // When no unionid is stored the click does nothing and
                                        // shows no message.
                                        val uid = UserUtils.instance.getUnionid()
                                        if (uid != null) {
                                            //intent -> url, uid
                                            val url = "http://editor.example/index/article/parselUrl##wx_url=$linkUrl##platform=android"
                                            ctx.startActivity<EditWebViewActivity>("url" to url, "uid" to uid)
                                        }
                                    }
                                }
                                this.lparams(width = UIUtils.getWR1080P(ctx, 144),
                                        height = UIUtils.getWR1080P(ctx, 144))
                            }
                            //复制文字内容
                            this.lparams(width = matchParent,
                                    height = UIUtils.getWR1080P(ctx, 203)) {
                                // Height is fixed at 203 units and the same 56-unit margin is
                                // applied on all four sides.
                                margin = UIUtils.getWR1080P(ctx, 56)
                            }
                        }

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            // Labels and icons are parallel arrays matched by index. The labels
                            // are never displayed and are only used to choose the click target
                            // below.
                            val namesHigh = arrayOf("VIP升级", "教学视频", "微名片")
                            val images = arrayOf(R.mipmap.ic_h_viplevel, R.mipmap.ic_h_teachvedio, R.mipmap.ic_h_smallcard)

                            // 0..2 is inclusive, so three tiles are built and both arrays need at
                            // least three entries.
                            for (i in 0..2) {
                                verticalLayout() {
                                    val dr = GradientDrawable()
                                    dr.shape = GradientDrawable.RECTANGLE
                                    dr.setColor(0xffffffff.toInt())
                                    dr.cornerRadius = dip(5).toFloat()
                                    backgroundDrawable = dr
                                    imageView {
                                        imageResource = images[i]

                                    }

                                    this.onClick {
                                        // Dispatch compares the label text. If a label is changed
                                        // without its branch, that tile's click does nothing.
                                        when (namesHigh[i]) {
                                            "VIP升级" -> ctx.startActivity<H_VipLevelActivity>()
                                            "教学视频" -> {
                                                // The teaching video tile opens a fixed page in
                                                // WebViewActivity.
                                                ctx.startActivity<WebViewActivity>("url" to "http://editor.example/index/guide/teachvideo.html")
                                            }
                                            "微名片" -> {
                                                ctx.startActivity<H_SmallCardActivity>()
                                            }
                                        }
                                    }
                                    this.lparams(width = wrapContent,
                                            height = wrapContent) {
                                        // Width 0 with weight 1 splits the row equally among the
                                        // three tiles.
                                        width = 0
                                        weight = 1f
                                        // Each tile has a 54-unit left margin and the row has a
                                        // 54-unit right margin, so the gaps are even, including
                                        // both edges.
                                        leftMargin = UIUtils.getWR1080P(ctx, 54)
                                    }
                                }
                            }

                            // The bottom margin sets this row apart from the second row of tiles.
                            this.lparams(width = matchParent,
                                    height = wrapContent) {
                                rightMargin = UIUtils.getWR1080P(ctx, 54)
                                bottomMargin = UIUtils.getWR1080P(ctx, 54)
                            }
                        }


                        //我的人脉、我的成就、推广海报

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            // Same pattern as the first row: labels and icons are matched by index
                            // and the label picks the activity to start.
                            val namesLow = arrayOf("我的成就", "推广海报", "我的人脉")
                            val images = arrayOf(R.mipmap.ic_h_cj, R.mipmap.ic_h_ads, R.mipmap.ic_h_connects)

                            for (i in 0..2) {
                                verticalLayout() {
                                    val dr = GradientDrawable()
                                    dr.shape = GradientDrawable.RECTANGLE
                                    dr.setColor(0xffffffff.toInt())
                                    dr.cornerRadius = dip(5).toFloat()
                                    backgroundDrawable = dr
                                    imageView {
                                        imageResource = images[i]
                                    }

                                    this.onClick {
                                        // Each label starts its own activity. A label with no
                                        // matching branch gives a tile that does nothing when
                                        // tapped.
                                        when (namesLow[i]) {
                                            "我的成就" -> ctx.startActivity<H_AchievementActivity>()
                                            "推广海报" -> ctx.startActivity<H_ShareAdsActivity>()
                                            "我的人脉" -> ctx.startActivity<H_ConnectionsActivity>()
                                        }
                                    }
                                    // Same equal-width split and 54-unit gutters as the first row.
                                    this.lparams(width = wrapContent,
                                            height = wrapContent) {
                                        width = 0
                                        weight = 1f
                                        leftMargin = UIUtils.getWR1080P(ctx, 54)
                                    }
                                }
                            }

                            this.lparams(width = matchParent,
                                    height = wrapContent) {
                                rightMargin = UIUtils.getWR1080P(ctx, 54)
                            }

                        }

                        // Adds a 54-unit empty space under the last row of tiles.
                        view() {
                            //占位view
                            this.lparams(width = matchParent,
                                    height = UIUtils.getWR1080P(ctx, 54))
                        }
                    }
                }

            }


        }.view
    }
}
