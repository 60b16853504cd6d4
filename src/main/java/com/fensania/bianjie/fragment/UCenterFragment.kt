/*
 * Builds a user-center screen with the Anko view DSL and fills its profile card from a network
 * request each time the fragment resumes. onCreateView builds the view tree through the nested
 * UCenterFragmentUI, then looks up the avatar and three text views by their numeric ids and keeps
 * them in the nullable fields. onResume reads the stored user from UserUtils and, only when one
 * exists, calls didGetUserInfo. That method signs the parameters, sends the request, and writes
 * the avatar, number, name and member label into those fields. The fields are set in onCreateView,
 * which runs before onResume.
 */
package com.fensania.bianjie.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.UC_ProfileActivity
import com.fensania.bianjie.UC_SettingActivity
import com.fensania.bianjie.WebViewActivity
import com.fensania.bianjie.pojo.UserInfoPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class UCenterFragment : Fragment() {

    /**
     * These view references stay null until onCreateView assigns them; the ?.apply blocks in
     * didGetUserInfo then skip a view that is still null instead of throwing.
     */
    var avator:ImageView? = null
    var vipLevel:TextView? = null
    var bjNo:TextView? = null
    var username:TextView? = null

    // view ids assigned in UCenterFragmentUI and looked up in onCreateView
    val IMAGEID = 0x01
    /**
     * These are instance values rather than constants, so UCenterFragmentUI reads them through
     * owner. Each id must differ from every other id in the tree, or findViewById may return the
     * wrong view.
     */
    val VIPID =0x02
    val BJNOID =0x03
    val UNAMEID =0x04

    /**
     * This class is nested, not inner, so it reaches the fragment only through ui.owner. It lays
     * out a settings icon pinned to the top right over a vertical column holding a title and three
     * white rounded cards.
     */
    class UCenterFragmentUI : AnkoComponent<UCenterFragment> {
        override fun createView(ui: AnkoContext<UCenterFragment>): View = with(ui) {
            relativeLayout {
                imageView {
                    onClick { startActivity<UC_SettingActivity>() }
                    imageResource = R.mipmap.ic_uc_setting
                }.lparams {
                    // Every margin and padding in this tree comes from UIUtils.getWR1080P with
                    // ctx, so sizes follow that helper rather than fixed dip values.
                    topMargin = UIUtils.getWR1080P(ctx, 23)
                    rightMargin = UIUtils.getWR1080P(ctx, 56)
                    alignParentRight()
                    width = wrapContent
                    height = wrapContent
                }
                verticalLayout {
                    textView {
                        text = "个人中心"
                        textColor = 0xff000000.toInt()
                        // TextView.textSize takes sp, so the pixel value from getTextSizePX goes
                        // through Anko's px2sp first; the rendered size then equals the helper's
                        // pixel result.
                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                    }.lparams {
                        leftMargin = UIUtils.getWR1080P(ctx, 63)
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // Each card builds its own GradientDrawable, so changing one card's
                        // background leaves the others alone; the corner radius is 10 dip turned
                        // into pixels as a float.
                        backgroundDrawable = GradientDrawable().apply {
                            setShape(GradientDrawable.RECTANGLE)
                            setColor(0xffffffff.toInt())
                            setCornerRadius(dip(10).toFloat())
                        }
                        leftPadding = UIUtils.getWR1080P(ctx, 31)
                        topPadding = UIUtils.getWR1080P(ctx, 57)
                        bottomPadding = UIUtils.getWR1080P(ctx, 40)
                        rightPadding = UIUtils.getWR1080P(ctx, 73)
                        gravity = Gravity.CENTER_VERTICAL
                        // Tapping anywhere on this card, avatar and arrow included, opens
                        // UC_ProfileActivity; the handler comes from Anko's coroutine onClick.
                        onClick { startActivity<UC_ProfileActivity>() }
                        imageView {
                            // owner is the fragment passed to AnkoContext.create in onCreateView,
                            // and this id is what onCreateView looks up to fill avator.
                            id = owner.IMAGEID
                        }.lparams {
                            width = UIUtils.getWR1080P(ctx, 260)
                            height = UIUtils.getWR1080P(ctx, 260)
                        }
                        // These three text views start with no text and only get content after a
                        // response whose errcode is "200".
                        verticalLayout {
                            textView {
                                id = owner.VIPID
                                textColor = 0xff45bdb4.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 62))
                            }
                            textView {
                                id = owner.BJNOID
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }
                            textView {
                                id = owner.UNAMEID
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }
                        }.lparams {
                            leftMargin = UIUtils.getWR1080P(ctx, 34)
                            // A zero width with weight 1 lets this column fill the space left
                            // between the avatar and the arrow, which keeps the arrow at the right
                            // edge.
                            weight = 1f
                            width = 0
                            height = wrapContent
                        }
                        imageView(){
                            imageResource = R.mipmap.ic_right_gray
                        }
                    }.lparams {
                        topMargin = UIUtils.getWR1080P(ctx, 49)
                        rightMargin = UIUtils.getWR1080P(ctx, 56)
                        leftMargin = UIUtils.getWR1080P(ctx, 56)
                        width = matchParent
                        height = wrapContent
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        backgroundDrawable = GradientDrawable().apply {
                            setShape(GradientDrawable.RECTANGLE)
                            setColor(0xffffffff.toInt())
                            setCornerRadius(dip(10).toFloat())
                        }
                        leftPadding = UIUtils.getWR1080P(ctx, 32)
                        topPadding = UIUtils.getWR1080P(ctx, 46)
                        bottomPadding = UIUtils.getWR1080P(ctx, 45)
                        rightPadding = UIUtils.getWR1080P(ctx, 35)
                        gravity = Gravity.CENTER_VERTICAL
                        imageView() {
                            imageResource = R.mipmap.ic_uc_sjsm
                        }
                        // The page address goes to WebViewActivity as an extra under the key
                        // "url".
                        onClick { ctx.startActivity<WebViewActivity>("url" to "http://www.vendor.example/index/guide/howtovip.html") }
                        verticalLayout {
                            textView() {
                                text = "会员升级说明"
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }
                            textView() {
                                text = "解锁新功能"
                                textColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 38))
                            }
                        }.lparams {
                            leftMargin = UIUtils.getWR1080P(ctx, 34)
                            weight = 1f
                            width = 0
                            height = wrapContent
                        }
                        imageView() {
                            imageResource = R.mipmap.ic_cat
                        }
                    }.lparams {
                        topMargin = UIUtils.getWR1080P(ctx, 55)
                        rightMargin = UIUtils.getWR1080P(ctx, 56)
                        leftMargin = UIUtils.getWR1080P(ctx, 56)
                        width = matchParent
                        height = wrapContent
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        backgroundDrawable = GradientDrawable().apply {
                            setShape(GradientDrawable.RECTANGLE)
                            setColor(0xffffffff.toInt())
                            setCornerRadius(dip(10).toFloat())
                        }
                        leftPadding = UIUtils.getWR1080P(ctx, 32)
                        topPadding = UIUtils.getWR1080P(ctx, 46)
                        bottomPadding = UIUtils.getWR1080P(ctx, 45)
                        rightPadding = UIUtils.getWR1080P(ctx, 35)
                        gravity = Gravity.CENTER_VERTICAL
                        imageView() {
                            imageResource = R.mipmap.ic_uc_czsm
                        }
                        // Same pattern as the card above: the whole row is the click target and
                        // the address is passed under the "url" key.
                        onClick {
                            ctx.startActivity<WebViewActivity>("url" to "http://www.vendor.example/index/guide/howtouse.html")
                        }
                        verticalLayout {
                            textView() {
                                text = "操作使用说明"
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }
                            textView() {
                                text = "快速入门"
                                textColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 38))
                            }
                        }.lparams {
                            leftMargin = UIUtils.getWR1080P(ctx, 34)
                            weight = 1f
                            width = 0
                            height = wrapContent
                        }
                        imageView() {
                            imageResource = R.mipmap.ic_cat
                        }
                    }.lparams {
                        topMargin = UIUtils.getWR1080P(ctx, 55)
                        rightMargin = UIUtils.getWR1080P(ctx, 56)
                        leftMargin = UIUtils.getWR1080P(ctx, 56)
                        width = matchParent
                        height = wrapContent
                    }
                }.lparams {
                    // No RelativeLayout rule places this column below the settings icon; only this
                    // top margin keeps the two apart.
                    topMargin = UIUtils.getWR1080P(ctx, 90)
                    width = matchParent
                    height = wrapContent
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The tree is built directly rather than inflated, so inflater and container go unused and
        // the view is not attached here. Making this fragment the owner lets the UI read the id
        // values.
        val rootView = UCenterFragment.UCenterFragmentUI().createView(AnkoContext.create(context, this))
        // findViewById infers its view type from each field's declared type.
        avator = rootView.findViewById(IMAGEID)
        vipLevel = rootView.findViewById(VIPID)
        bjNo = rootView.findViewById(BJNOID)
        username = rootView.findViewById(UNAMEID)
        return rootView
    }

    /**
     * Sends unionid plus a fixed mark of "2", signed by RequestUtils.getSignMap for "user" and
     * "getHome". It passes the observable to RequestUtils.request with success, error and
     * completion lambdas. The views change only when errcode equals "200".
     */
    private fun didGetUserInfo(uid:String) {

        val paramsMap = mapOf<String, String>(
                Pair("unionid", uid),
                Pair("mark", "2")
        )

        val signMap = RequestUtils.getSignMap("user", "getHome", paramsMap)
        val homeObservable = RequestUtils.registerApiService(Api::class.java).getUserInfo(signMap)
        RequestUtils.request(homeObservable,
                { it:UserInfoPojo ->
                    if (it.errcode.equals("200")) {
                        // The default avatar shows both while loading and on error, and
                        // GlideRoundTransform is applied before the image goes into avator.
                        Glide.with(activity as Context)
                                .load(it.data?.user_info?.head_img)
                                .placeholder(R.mipmap.ic_default_avator)
                                .error(R.mipmap.ic_default_avator)
                                .transform(GlideRoundTransform(activity as Context))
                                .into(avator)
                        bjNo?.apply {
                            // Kotlin string concatenation turns a null full_user_id into the
                            // literal text "null" after the prefix.
                            text = "编界号: " + it.data?.user_info?.full_user_id
                        }
                        username?.apply {
                            // The template likewise shows "null" when user_name is null.
                            text = "${it.data?.user_info?.user_name}"
                        }
                        // Putting the "0" literal first keeps the comparison null-safe. A null
                        // `is_vip` does not equal "0", so it falls through to the member branch.
                        if ("0".equals(it.data?.user_info?.is_vip)) {
                            vipLevel?.apply {
                                text = "普通用户"
                            }
                        } else {
                            vipLevel?.apply {
                                // For members, the label and years fields are joined with + and
                                // nothing between them.
                                text = it.data?.user_info?.member_type_years?.label+it.data?.user_info?.member_type_years?.years
                            }
                        }
                    }
                },
                {
                    // Failures are only logged under the tag "a". toString is used when
                    // localizedMessage is null, and the screen keeps whatever it showed before.
                    Log.e("a", it.localizedMessage ?: it.toString())
                },
                {
                }
        )
    }

    override fun onResume() {
        super.onResume()
        // With no stored user no request is made, so the card stays empty on first display.
        // Because this runs on every resume, coming back from the profile or settings screens
        // reloads the data.
        val uio = UserUtils.getInstance().userInfo
        uio?.let {
            didGetUserInfo(it.unionid)
        }
    }
}
