/*
 * A share screen with a header row (back and share icons), a title row with the user's avatar, and
 * a WebView that loads a fixed promotion page. onCreate builds the layout, looks up the avatar and
 * WebView, and builds a share popup once. The header's share icon calls smallCardShare, which
 * shows that popup at the bottom of the window. Each entry in the popup either shares a promotion
 * link carrying the user's invited code or copies that link to the clipboard, and then closes the
 * popup. The avatar is reloaded from UserUtils on every resume.
 */
package com.fensania.bianjie.home

import android.app.Activity
import android.content.ClipboardManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.fensania.bianjie.R
import com.fensania.bianjie.component.uploader.UmShareUI
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils

class H_ShareAdsActivity : AppCompatActivity() {

    /**
     * The UI builder gives the WebView this plain int id and onCreate reads it back; if the two
     * differ, webView stays null and the loadUrl safe call does nothing.
     */
    val WEBVIEWID = 1
    var webView: WebView? = null
    var avator: ImageView? = null
    var sharePW : PopupWindow? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below, or both lookups return null.
        H_ShareAdsActivityUI().setContentView(this)
        avator = findViewById<ImageView>(R.id.avatar)
        webView = findViewById(WEBVIEWID)
        webView?.loadUrl("http://promo.example/collectSendKey.html")
        // Until this runs sharePW is null, so an earlier smallCardShare call shows nothing.
        initPopupWindow()
    }

    /**
     * Runs on every resume, so the avatar follows whatever user info is current each time the
     * screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        var uio = UserUtils.getInstance().userInfo
        if(uio!=null){
            // With no user info nothing is loaded and the ImageView stays empty. Otherwise the
            // launcher icon is shown while loading and on failure, and the image is rounded.
            Glide.with(this).load(uio.data?.user_info?.head_img)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .transform(com.fensania.bianjie.utils.GlideRoundTransform(this))
                    .into(avator)
        }

    }

    private fun initPopupWindow() {
        // The RelativeLayout wraps the share view so the popup content has a parent, sized full
        // width by wrap height.
        val container = RelativeLayout(this)
        val shareView = UmShareUI().createView(AnkoContext.create(this,container))
        initClick(shareView)
        container.addView(shareView)
        sharePW = PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // or the back key dismiss it. The fully transparent colour draws nothing behind the
        // content.
        sharePW?.isFocusable = true
        sharePW?.isOutsideTouchable = true
        sharePW?.setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    private fun initClick(view: View) {

        // Each id is looked up in the share view, and a missing id gives null, leaving that entry
        // with no handler. Five entries pass a platform to toShare and the sixth copies the link.
        view?.findViewById<View>(2368592)?.onClick { toShare(SHARE_MEDIA.WEIXIN) }
        view?.findViewById<View>(2368593)?.onClick { toShare(SHARE_MEDIA.WEIXIN_CIRCLE) }
        view?.findViewById<View>(2368594)?.onClick { toShare(SHARE_MEDIA.SINA) }
        view?.findViewById<View>(2368595)?.onClick { toShare(SHARE_MEDIA.QQ) }
        view?.findViewById<View>(2368596)?.onClick { toShare(SHARE_MEDIA.QZONE) }
        // With no user info, nothing is copied, no toast appears and the popup stays open.
        view?.findViewById<View>(2368597)?.onClick {
            var uio = UserUtils.getInstance().userInfo
            if(uio!=null) {
                var cm = getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                // Same URL as in toShare. A null invited_code is written into the template as the
                // text "null".
                cm.setText("http://promo.example/index/article/promotion.html?invited_code=${uio.data?.user_info?.invited_code}")
                Toast.makeText(this@H_ShareAdsActivity,"复制链接成功！",Toast.LENGTH_SHORT).show()
                // `?: false` treats a null popup as not showing, so dismiss is only called on a
                // visible popup.
                if(sharePW?.isShowing?:false) {
                    sharePW?.dismiss()
                }
            }

        }
    }

    /**
     * Wraps the promotion link in a UMWeb, has ShareAction share it to the given platform, then
     * closes the popup. Without user info nothing happens.
     */
    fun toShare(media: SHARE_MEDIA){
        var uio = UserUtils.getInstance().userInfo
        if(uio!=null) {
            val web = UMWeb("http://promo.example/index/article/promotion.html?invited_code=${uio.data?.user_info?.invited_code}")

            ShareAction(this).withMedia(web).setPlatform(media).share()
            if(sharePW?.isShowing?:false) {
                sharePW?.dismiss()
            }
        }
    }

    internal fun smallCardShare() {
        // Anchored to the bottom of the decor view and raised by 50 units scaled through
        // getWR1080P.
        sharePW?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, UIUtils.getWR1080P(this, 50))
    }

    /**
     * Builds the layout as a vertical stack: header row, title row, then the WebView filling the
     * rest.
     */
    class H_ShareAdsActivityUI : AnkoComponent<H_ShareAdsActivity> {
        override fun createView(ui: AnkoContext<H_ShareAdsActivity>) = with(ui) {
            verticalLayout{
                linearLayout{
                    orientation = LinearLayout.HORIZONTAL
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 27)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    imageView{
                        onClick{ ui.owner.finish() }
                        imageResource = R.mipmap.ic_back
                    }
                    // This zero-width spacer with weight 1 pushes the share icon to the right
                    // edge.
                    view(){
                        layoutParams = LinearLayout.LayoutParams(0, 1).apply {
                            weight = 1F
                        }
                    }
                    imageView{
                        imageResource = R.mipmap.ic_share
                        onClick{ ui.owner.smallCardShare() }
                    }
                }.lparams(matchParent, wrapContent)
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 63)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 63)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 73)
                    gravity = Gravity.CENTER_VERTICAL
                    textView{
                        // Opaque black. The hex literal is a Long, so it is converted to an Int
                        // colour.
                        textColor = 0xff000000L.toInt()
                        text = "推广海报"
                        // getTextSizePX gives pixels and the textSize setter takes sp, hence
                        // px2sp.
                        textSize = this.context.px2sp(UIUtils.getTextSizePX(ui.ctx, 72)).toFloat()
                    }.lparams(width = 0, height = wrapContent) { weight = 1f }
                    imageView{
                        // onCreate finds the avatar by this id.
                        id = R.id.avatar
                    }.lparams(width = UIUtils.getWR1080P(ui.ctx, 160), height = UIUtils.getWR1080P(ui.ctx, 160)){}
                }.lparams(matchParent, wrapContent)
                webView{
                    id = ui.owner.WEBVIEWID
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    settings.javaScriptEnabled = true
                    settings.setSupportZoom(false)
                    settings.builtInZoomControls = true
                    settings.useWideViewPort = true
                    settings.loadsImagesAutomatically = true
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.pluginState = WebSettings.PluginState.ON
                    settings.blockNetworkImage = false
                    settings.loadWithOverviewMode = true
                    // Every load fetches the page from the network instead of the cache.
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.databaseEnabled = true
                    settings.domStorageEnabled = true
                    requestFocus()
                    // mixedContentMode exists only from API 21, hence the check.
                    if (Build.VERSION.SDK_INT >= 21) {
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    }
                    webChromeClient = object : WebChromeClient() {}
                    // Setting a WebViewClient keeps link navigation inside this WebView rather
                    // than handing it to a browser.
                    webViewClient = object : WebViewClient() {}
                }.lparams(matchParent, matchParent){
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 54)
                    rightMargin = UIUtils.getWR1080P(ui.ctx, 54)
                    topMargin = UIUtils.getWR1080P(ui.ctx, 10)
                }
            }

        }

    }
}
