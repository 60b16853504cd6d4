/*
 * Shows a membership screen built in code with Anko, fills it with the signed-in user's avatar and
 * two banner images, and opens a purchase list for one of two levels. onCreate builds the layout,
 * looks up the three image views by id and keeps an optional "code" extra from the launching
 * intent. onResume reads the user info from UserUtils each time the screen returns to the
 * foreground and loads the images with Glide. The nested UI class reaches back into the activity
 * through its owner for the avatar id, for finish() and for the stored code, so it must be
 * attached to this activity.
 */
package com.fensania.bianjie.home

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.UserInfoItemBannerPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.GsonUtils
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import track.com.pandaeyes.common.UserUtils

class H_VipLevelActivity : AppCompatActivity() {

    /**
     * Nullable because these views exist only after the layout is set; all three are assigned in
     * onCreate.
     */
    var avator: ImageView? = null
    var svipImage: ImageView? = null
    var vipImage: ImageView? = null
    /**
     * Plain integer used as the avatar's view id; the layout assigns it and onCreate looks it up,
     * so both sides must read this same field.
     */
    val IMAGEID: Int = 1

    /**
     * Stays empty when the intent has no "code" extra; both purchase buttons forward it unchanged
     * as their own "code" extra.
     */
    var code: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below, which would otherwise find no views and
        // return null.
        H_VipLevelActivityUI().setContentView(this)

        this.avator = findViewById<ImageView>(IMAGEID)
        this.svipImage = findViewById<ImageView>(R.id.h_vip_level_svip_banner)
        this.vipImage = findViewById<ImageView>(R.id.h_vip_level_vip_banner)

        // The hasExtra guard keeps the empty default when the launcher passes nothing.
        if (intent.hasExtra("code")) {
            val code = intent.getStringExtra("code")
            this.code = code
        }
    }

    /**
     * Runs on every return to the foreground, so the avatar and banners are reloaded from whatever
     * user info is current at that moment.
     */
    override fun onResume() {
        super.onResume()

        val uio = UserUtils.instance.userInfo

        // When no user info is held, nothing is loaded: the avatar keeps no image and the SVIP
        // banner keeps its default resource.
        uio?.let {
            // The same default avatar drawable is shown while loading and on failure, and
            // GlideRoundTransform is applied to the loaded image.
            Glide.with(this).load(uio.data?.user_info?.head_img)
                    .placeholder(R.mipmap.ic_default_avator).error(R.mipmap.ic_default_avator)
                    .transform(GlideRoundTransform(this))
                    .into(this.avator)
            // The banner list is parsed with GsonUtils; entry 0 goes to the SVIP view and entry 1
            // to the VIP view. With one entry the VIP view stays blank, and with three or more the
            // extras are ignored.
            val banners = GsonUtils.fromJsonArray(uio.data?.user_info?.vipbanners, UserInfoItemBannerPojo::class.java)
            if (banners.size > 0) {
                // DiskCacheStrategy.ALL keeps images on disk, so repeated resumes can reuse them.
                Glide.with(this).load(banners[0].img_src).diskCacheStrategy(DiskCacheStrategy.ALL).into(svipImage)
                if (banners.size > 1) {
                    Glide.with(this).load(banners[1].img_src).diskCacheStrategy(DiskCacheStrategy.ALL).into(vipImage)
                }
            }

        }
    }

    /**
     * Typed as AnkoComponent<Any>, but every owner cast below needs the owner to be
     * H_VipLevelActivity; otherwise the cast throws when the code runs. setContentView(this) in
     * onCreate meets that.
     */
    class H_VipLevelActivityUI : AnkoComponent<Any> {
        override fun createView(ui: AnkoContext<Any>) = ui.apply {
            nestedScrollView {
                // Turns off the overscroll effect at the scroll edges.
                overScrollMode = View.OVER_SCROLL_NEVER
                verticalLayout {
                    linearLayout {
                        // Every size and spacing passes a design value through UIUtils.getWR1080P
                        // instead of using a fixed dp.
                        leftPadding = UIUtils.getWR1080P(ctx, 57)
                        topPadding = UIUtils.getWR1080P(ctx, 27)
                        rightPadding = UIUtils.getWR1080P(ctx, 57)
                        orientation = LinearLayout.HORIZONTAL
                        // The back arrow closes this screen through the owning activity.
                        imageView(R.mipmap.ic_back).onClick {
                            (owner as H_VipLevelActivity).finish()
                        }

                    }.lparams(width = matchParent, height = wrapContent)

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ctx, 63)
                        rightPadding = UIUtils.getWR1080P(ctx, 63)
                        topPadding = UIUtils.getWR1080P(ctx, 73)
                        gravity = Gravity.CENTER_VERTICAL

                        // Zero width with weight 1 lets the title fill all space left of the
                        // fixed-size avatar, pushing the avatar to the right edge.
                        textView {
                            textColor = 0xff000000.toInt()
                            text = "豪华编界SVIP\r\nVIP特权"
                            // px2sp converts the pixel size from UIUtils.getTextSizePX into sp,
                            // the unit the textSize setter expects.
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 72)).toFloat()
                        }.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        imageView {
                            // Gives the avatar the id onCreate searches for; tapping it opens
                            // H_AchievementActivity.
                            id = (owner as H_VipLevelActivity).IMAGEID
                            onClick {
                                startActivity<H_AchievementActivity>()
                            }
                        }.lparams(width = UIUtils.getWR1080P(ctx, 160), height = UIUtils.getWR1080P(ctx, 160))
                    }.lparams(width = matchParent, height = wrapContent)


                    // Starts with bg_ads_default, which stays visible until banner 0 loads over
                    // it.
                    imageView(R.mipmap.bg_ads_default) {
                        id = R.id.h_vip_level_svip_banner
                    }.lparams(width = wrapContent, height = wrapContent) {
                        // Overrides the wrapContent values passed above, so the banner spans the
                        // full width minus its margins.
                        height = wrapContent
                        width = matchParent
                        leftMargin = UIUtils.getWR1080P(ctx, 50)
                        topMargin = UIUtils.getWR1080P(ctx, 32)
                        rightMargin = UIUtils.getWR1080P(ctx, 56)
                    }

                    button {
                        val dr = GradientDrawable()
                        dr.shape = GradientDrawable.RECTANGLE
                        dr.setColor(0xff45bdb4.toInt())
                        // dip(5) turns 5 dp into pixels for the corner radius.
                        dr.cornerRadius = dip(5).toFloat()
                        backgroundDrawable = dr
                        text = "立即购买SVIP"
                        textColor = 0xffffffff.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44)).toFloat()
                        // The SVIP button sends level "2" and the VIP button below sends "1"; both
                        // send the stored code.
                        onClick {
                            startActivity<Level_TypeListActivity>("level" to "2",
                                    "code" to (owner as H_VipLevelActivity).code)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = UIUtils.getWR1080P(ctx, 49)
                        leftMargin = UIUtils.getWR1080P(ctx, 60)
                        rightMargin = UIUtils.getWR1080P(ctx, 60)
                    }
                    // Unlike the SVIP banner, this view has no default image and stays empty until
                    // banner 1 loads.
                    imageView {
                        id = R.id.h_vip_level_vip_banner
                    }.lparams(width = wrapContent, height = wrapContent) {
                        height = wrapContent
                        width = matchParent
                        leftMargin = UIUtils.getWR1080P(ctx, 50)
                        topMargin = UIUtils.getWR1080P(ctx, 32)
                        rightMargin = UIUtils.getWR1080P(ctx, 56)
                    }

                    button {
                        val dr = GradientDrawable()
                        dr.shape = GradientDrawable.RECTANGLE
                        dr.setColor(0xff45bdb4.toInt())
                        dr.cornerRadius = dip(5).toFloat()
                        backgroundDrawable = dr
                        text = "立即购买VIP"
                        textColor = 0xffffffff.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44)).toFloat()
                        onClick {
                            startActivity<Level_TypeListActivity>("level" to "1",
                                    "code" to (owner as H_VipLevelActivity).code)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = UIUtils.getWR1080P(ctx, 49)
                        leftMargin = UIUtils.getWR1080P(ctx, 60)
                        rightMargin = UIUtils.getWR1080P(ctx, 60)
                        // Only the last button has a bottom margin, leaving space at the end of
                        // the scrolling content.
                        bottomMargin = UIUtils.getWR1080P(ctx, 30)
                    }


                }

            }
        }.view
    }
}
