/*
 * Shows the web page named by the intent's "url" extra in a WebView under a header with a back
 * button, the page title and a share icon. Tapping the share icon runs smallCardShare, which, when
 * viewID is non-empty, fetches share data for that article ID and shows a bottom popup of share
 * targets. The fetched shareData is the state these methods share: each target in the popup reads
 * it, and toShare waits for the cover bitmap from Glide before sending the link. QQ first goes
 * through a storage-permission request, and its share resumes in onRequestPermissionsResult.
 */
package com.fensania.bianjie

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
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
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fensania.bianjie.adapter.UMShareCallBack
import com.fensania.bianjie.component.uploader.UmShareUI
import com.fensania.bianjie.home.H_VipLevelActivity
import com.fensania.bianjie.pojo.ArticleSharePojo
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class WebViewActivity : AppCompatActivity() {
    /**
     * The UI class assigns WEBVIEWID and SHAREID as view IDs, and onCreate looks the views up by
     * them, so the two values must stay distinct.
     */
    val WEBVIEWID = 1
    val SHAREID = 2
    var url = ""
    /**
     * The article ID sent to didGetShare and passed to UMShareCallBack; while it is empty,
     * smallCardShare does nothing.
     */
    var viewID = ""
    var webView : WebView? = null
    /**
     * Stays null until didGetShare succeeds; toShare and the copy-link click read it through safe
     * calls, so before that they work with null URL, title, cover and content.
     */
    var shareData: ArticleSharePojo.ArticleShareData? = null
    var shareImage: ImageView? = null
    var sharePW: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below, because the views carrying those IDs are
        // created here.
        WebViewActivityUI().setContentView(this)
        webView = findViewById(WEBVIEWID)
        shareImage = findViewById(SHAREID)
        url = intent.getStringExtra("url")
        webView?.loadUrl(url)
        // The popup is built once here and reused; only didGetShare shows it.
        initPopupWindow()
    }

    private fun initPopupWindow() {
        val rl = RelativeLayout(this)
        // The share view is built with the RelativeLayout as its parent context and then added to
        // it, and the RelativeLayout becomes the popup's content.
        val view = UmShareUI().createView(AnkoContext.create(this, rl))
        initClick(view)
        rl.addView(view)
        sharePW = PopupWindow(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A focusable, outside-touchable popup with a background drawable closes when the user
        // touches outside it; the background is fully transparent.
        sharePW?.isFocusable = true
        sharePW?.isOutsideTouchable = true
        sharePW?.setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    private fun initClick(view: View) {
        // 微信
        val WX = view.findViewById<View>(2368592)
        // Each target is looked up by its fixed ID inside the view that UmShareUI creates.
        WX.onClick({
            toShare(SHARE_MEDIA.WEIXIN)
        })
        // 微信朋友圈
        val WXP = view.findViewById<View>(2368593)
        WXP.onClick({
            toShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        })
        // 新浪微博
        val XLWB = view.findViewById<View>(2368594)
        XLWB.onClick({
            toShare(SHARE_MEDIA.SINA)
        })
        // QQ
        val QQ = view.findViewById<View>(2368595)
        // QQ is the one target that asks for storage permissions first; from API 23 its share runs
        // from onRequestPermissionsResult under request code 123.
        QQ.onClick({
            requestPermission()
        })
        // QQ空间
        val QQKJ = view.findViewById<View>(2368596)
        QQKJ.onClick({
            toShare(SHARE_MEDIA.QZONE)
        })
        // 复制链接
        val FZLJ = view.findViewById<View>(2368597)
        FZLJ.onClick({
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the fetched article URL, which is null if no share data has been fetched yet.
            cm.text = shareData?.url
            Toast.makeText(this@WebViewActivity, "复制链接成功！", Toast.LENGTH_SHORT).show()
            if (sharePW?.isShowing == true) {
                sharePW?.dismiss()
            }
        })
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mPermissionList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            // Request code 123 is the branch in onRequestPermissionsResult that shares to QQ.
            ActivityCompat.requestPermissions(this, mPermissionList, 123)
        } else {
            // Below 23 the permissions come with the install, so QQ shares at once.
            toShare(SHARE_MEDIA.QQ)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            123 -> {
                // An empty grantResults (an interrupted request) counts as a denial, and both
                // storage permissions must be granted.
                if (grantResults.size > 0 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    toShare(SHARE_MEDIA.QQ)
                } else {
                    Toast.makeText(this, "授权读取/写入文件失败,无法进行分享!", Toast.LENGTH_SHORT).show()
                }
            }
            else -> requestPermission()
        }
    }

    fun toShare(media: SHARE_MEDIA) {
        // The page URL, title, cover and description all come from shareData.
        val web = UMWeb(shareData?.url)
        web.title = shareData?.title // 标题
        // The share is sent once the cover bitmap has loaded; if loading fails, it is sent with no
        // thumbnail.
        Glide.with(this@WebViewActivity).load(shareData?.cover).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                // The resource is null when this is reached through onLoadFailed, so no thumbnail
                // is set.
                resource?.let { web.setThumb(UMImage(this@WebViewActivity, it)) } // 缩略图
                web.description = shareData?.content // 描述
                //分享
                ShareAction(this@WebViewActivity).withMedia(web).setPlatform(media).setCallback(UMShareCallBack(this@WebViewActivity, viewID, webView)).share()
                // Closes the popup once the share has been launched.
                if (sharePW?.isShowing == true) {
                    sharePW?.dismiss()
                }
            }

            // Falls back to the same path with a null bitmap, so a broken cover URL still shares.
            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) = onResourceReady(null, null)
        })
    }

    /**
     * A null or empty code is ignored; otherwise it opens H_VipLevelActivity with a "code" extra
     * and closes this page.
     */
    internal fun openVipLevel(code: String?) {
        if (!code.isNullOrEmpty()) {
            startActivity<H_VipLevelActivity>("code" to code)
            finish()
        }
    }

    /**
     * Opens H_VipLevelActivity with no extras and closes this page.
     */
    internal fun openVipLevelUpgrade() {
        startActivity<H_VipLevelActivity>()
        finish()
    }

    internal fun smallCardShare(){
        if (viewID.isNotEmpty()) {
            didGetShare(viewID)
        }
    }

    private fun didGetShare(id: String) {
        // The signed parameter map targets "Article"/"share", with the article ID as its only
        // parameter.
        val signMap = RequestUtils.getSignMap("Article", "share", mapOf("id" to id))
        val service = RequestUtils.registerApiService(Api::class.java)
        // Only the success lambda has a body; the two trailing empty lambdas mean other outcomes
        // show the user nothing.
        RequestUtils.request(
                this@WebViewActivity,
                service.getArtcleShare(signMap),
                { t: ArticleSharePojo ->
                    if (t.errcode.equals("200")) {
                        shareData = t.data
                        // Anchors the popup to the window's bottom edge, offset by a height
                        // derived from 50 through UIUtils.getWR1080P.
                        sharePW?.showAtLocation(this@WebViewActivity.window.decorView, Gravity.BOTTOM, 0, UIUtils.getWR1080P(this, 50))
                    } else {
                        Toast.makeText(this@WebViewActivity, t.msg, Toast.LENGTH_SHORT).show()
                    }
                },
                { },
                { })
    }

    /**
     * Builds the header row and the WebView with Anko; the owner activity's ID constants link
     * these views to onCreate.
     */
    class WebViewActivityUI : AnkoComponent<WebViewActivity> {
        /**
         * Starts empty and is filled with the page title each time a page finishes loading.
         */
        var titleView: TextView? = null

        override fun createView(ui: AnkoContext<WebViewActivity>) = with(ui) {
            verticalLayout {
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 27)
                    bottomPadding = UIUtils.getWR1080P(ui.ctx, 27)

                    imageView {
                        imageResource = R.mipmap.ic_back
                        onClick {
                            ui.owner.finish()
                        }
                    }

                    // A width of 0 with a weight of 1 lets the title take all the space between
                    // the two icons; long titles stay on one line and end in an ellipsis.
                    titleView = textView {
                        text = ""
                        textColor = 0xFF000000.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 48))
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = 0, weight = 1f, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 30)
                    }

                    imageView {
                        imageResource = R.mipmap.ic_share
                        // INVISIBLE still reserves the icon's space, so the title's width does not
                        // depend on it.
                        visibility = View.INVISIBLE
                        id = ui.owner.SHAREID
                        onClick {
                            ui.owner.smallCardShare()
                        }
                    }.lparams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rightMargin = UIUtils.getWR1080P(ui.ctx, 30)
                    }
                }

                webView {
                    id = ui.owner.WEBVIEWID
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    // JavaScript, DOM storage and the database are enabled so scripted pages can
                    // run, and wide-viewport overview mode fits the page to the screen width.
                    settings.javaScriptEnabled = true
                    settings.setSupportZoom(false)
                    settings.builtInZoomControls = true
                    settings.useWideViewPort = true
                    settings.loadsImagesAutomatically = true
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.pluginState = WebSettings.PluginState.ON
                    settings.blockNetworkImage = false
                    settings.loadWithOverviewMode = true
                    // With LOAD_NO_CACHE, every load fetches from the network.
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.databaseEnabled = true
                    settings.domStorageEnabled = true
                    requestFocus()
                    // mixedContentMode exists only from API 21, so older devices keep their
                    // default handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    }
                    // An empty WebChromeClient still gives the WebView a Chrome client, which the
                    // default handling does not have.
                    webChromeClient = object : WebChromeClient() {}
                    webViewClient = object : WebViewClient() {
                        // Shows the loaded page's title in the header
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            titleView?.text = view?.title
                        }
                    }
                }.lparams(width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT)
            }

        }

    }
}
