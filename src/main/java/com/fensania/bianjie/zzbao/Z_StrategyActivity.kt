/*
 * Shows a guide screen with three parts: a back-button row, a title row holding the user's round
 * avatar, and a WebView below them that loads a fixed guide page. The nested Anko component builds
 * the layout and assigns ids to the avatar and the WebView. onCreate then fetches both views by
 * those same ids, so the two places must stay in step. onResume reloads the avatar each time the
 * screen returns to the foreground.
 */
package com.fensania.bianjie.zzbao

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import track.com.pandaeyes.common.UserUtils

class Z_StrategyActivity : AppCompatActivity() {
    /**
     * Stays null until onCreate looks it up by id 2368592, which is the id the component assigns
     * to the avatar image.
     */
    var avator: ImageView? = null

    /**
     * Shared by the component, which sets it as the WebView's id, and by onCreate, which uses it
     * to find the WebView.
     */
    val WEBVIEWID = 1
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Z_StrategyActivityUI().setContentView(this)
        // The literal must equal the id set on the avatar in the component; if the two differ,
        // findViewById returns null.
        avator = findViewById<ImageView>(2368592)
        webView = findViewById<WebView>(WEBVIEWID)
        webView?.loadUrl("https://app.example/index/guide/bao.html")

    }

    /**
     * Runs after onCreate, so avator is already set. When no user info exists, nothing is loaded
     * and the image stays empty. A missing or failing head_img falls back to the default avatar.
     */
    override fun onResume() {
        super.onResume()
        val uio = UserUtils.getInstance().userInfo
        if (uio != null) {
            Glide.with(this)
                    .load(uio.data?.user_info?.head_img)
                    .placeholder(R.mipmap.ic_default_avator) //图片加载出来前，显示的图片
                    .error(R.mipmap.ic_default_avator)
                    .transform(GlideRoundTransform(this))
                    .into(avator)
        }
    }

    /**
     * Builds the whole view tree in code; owner is the hosting activity, which the click handlers
     * and the WebView id refer to.
     */
    class Z_StrategyActivityUI : AnkoComponent<Z_StrategyActivity> {
        override fun createView(ui: AnkoContext<Z_StrategyActivity>) = ui.apply {
            verticalLayout {
                linearLayout {
                    // Every padding, size and margin here goes through UIUtils.getWR1080P with a
                    // fixed number rather than being used as raw pixels.
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    topPadding= UIUtils.getWR1080P(ui.ctx, 27)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    orientation = LinearLayout.HORIZONTAL
                    imageView {
                        onClick {
                            owner.finish()
                        }
                        imageResource = R.mipmap.ic_back
                    }
                    // This empty view has zero width and weight 1, so it takes the rest of the row
                    // and keeps the back icon at the left edge.
                    view {
                    }.lparams(width = 0, height = 1) {
                        weight = 1f
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                }

                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 63)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 63)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 73)
                    gravity = Gravity.CENTER_VERTICAL
                    textView {
                        textColor = Color.BLACK
                        text = "卒子宝攻略"
                        // The textSize setter expects sp, so the pixel size from getTextSizePX is
                        // converted with px2sp.
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 72))
                    }.lparams {
                        // With zero width and weight 1, the title takes all width the 160-unit
                        // avatar square does not use, which pushes the avatar to the right.
                        width = 0
                        height = wrapContent
                        weight = 1f
                    }
                    imageView {
                        onClick {
                            startActivity<H_AchievementActivity>()
                        }
                        // onCreate depends on this id to find the avatar later.
                        id = 2368592
                    }.lparams(UIUtils.getWR1080P(ui.ctx, 160), UIUtils.getWR1080P(ui.ctx, 160)) {
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                }

                webView {
                    id = owner.WEBVIEWID

                    //去除滚动条
                    verticalScrollBarEnabled = false
                    horizontalScrollBarEnabled = false

                    settings.javaScriptEnabled = true
                    settings.setSupportZoom(false) // 不支持缩放
                    settings.builtInZoomControls = true
                    settings.useWideViewPort = true

                    settings.loadsImagesAutomatically = true
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.pluginState = WebSettings.PluginState.ON
                    settings.blockNetworkImage = false

                    settings.loadWithOverviewMode = true
                    // The guide page is fetched from the network on every load.
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.databaseEnabled = true
                    settings.domStorageEnabled = true

                    requestFocus()

                    // The mixedContentMode setting exists only from API 21, so older devices skip
                    // it.
                    if (android.os.Build.VERSION.SDK_INT >= 21)
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                    webChromeClient = object : WebChromeClient() {
                    }
                    // keep page navigation inside this WebView
                    webViewClient = object : WebViewClient() {
                        // Loading the URL here and returning true tells the WebView the app has
                        // handled the request, so the link opens in place.
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            view?.loadUrl(url)
                            return true
                        }
                    }
                }.lparams(width = matchParent, height = matchParent) {
                    // The margins inset the page from the screen sides and leave a small gap below
                    // the title row.
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 54)
                    rightMargin = UIUtils.getWR1080P(ui.ctx, 54)
                    topMargin = UIUtils.getWR1080P(ui.ctx, 10)
                }
            }
        }.view
    }
}
