/*
 * Shows a web page in a full-screen WebView under a title bar with a back button and a share icon,
 * all built in code by the nested Anko UI class. onCreate loads a fixed page. After each page
 * finishes, the client calls a JavaScript function with the "uid" and "url" extras, updates the
 * title, and reads the URL to capture an invitation code, open the VIP screen, or show the share
 * icon and store the article id. Tapping the share icon fetches share data into shareData and
 * shows a bottom popup; its buttons share that data, copy its link, or ask for storage permission
 * before sharing to SHARE_MEDIA.QQ. A file-chooser request from the page parks its callback in
 * uploadMessageAboveL until onActivityResult answers it.
 */
package com.fensania.bianjie

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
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
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class EditWebViewActivity : AppCompatActivity() {
    /**
     * These view ids are set by EditWebViewActivityUI and looked up again in onCreate. They must
     * stay distinct from each other and from SHAREID.
     */
    val WEBVIEWID:Int = 1
    val TITLEID:Int = 2

    var webView:WebView? = null
    var titleView:TextView? = null
    /**
     * Taken from the "uid" extra and sent to the page in the JavaScript call after each page load.
     */
    var unionid = ""
    /**
     * Holds the article id parsed from the last article URL. Pages that are not articles leave it
     * unchanged, and smallCardShare does nothing while it is still empty.
     */
    var viewID = ""
    /**
     * Taken from the "url" extra. It is never loaded directly; it only travels to the page inside
     * the collectSendKey argument.
     */
    var urlT = ""
    var sharePW:PopupWindow? = null
    /**
     * Set only by a successful didGetShare. toShare and the copy-link button both read it.
     */
    var shareData:ArticleSharePojo.ArticleShareData? = null

    var shareImage : ImageView? = null
    val SHAREID = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be attached before the findViewById calls below, or they find no views.
        EditWebViewActivityUI().setContentView(this)
        webView = this.findViewById(WEBVIEWID)
        titleView = this.findViewById(TITLEID)

        unionid = intent.getStringExtra("uid")
        shareImage = this.findViewById(SHAREID)

        urlT = intent.getStringExtra("url")
        var url = "http://webapp.example/collectSendKey.html"

        webView?.loadUrl(url)

        // The popup is built once here and reused every time the share icon is tapped.
        initPopupWindow()

        webView?.setWebViewClient(object : WebViewClient() {
            // Kept in the client object, so it survives later page loads. A pay page can therefore
            // use a code captured on an earlier invitation page.
            private var code = ""
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.url.toString()
                } else {
                    request.toString()
                }
                try {
                    // http and https links stay in this WebView. Any other scheme goes to an
                    // ACTION_VIEW intent, and returning true stops the WebView from loading it
                    // itself.
                    if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                        view.loadUrl(url)
                        return true
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // If no app handles the scheme, returning false hands the URL back to the
                    // WebView.
                    return false
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val title = view.title
                // Empty titles and titles containing "bianjie" are skipped, so the header keeps
                // its previous text.
                if (!TextUtils.isEmpty(title) && !title.contains("bianjie")) {
                    titleView?.text = title
                }
                // Runs after every finished page, not just the first. Example: unionid "u1" and
                // urlT "p" produce collectSendKey('u1##p').
                webView?.loadUrl("javascript:collectSendKey('" + unionid +"##"+  urlT + "')")

                // Example: ".../invited/invited_code/ab12/x" gives code "ab12". Only the first
                // occurrence of the marker is used.
                if(url.contains("invited/invited_code/")){
                    val subStr = "invited/invited_code/"
                    val startIndex = url.indexOf(subStr)
                    // The code runs to the next slash, or to the end when none follows.
                    val lastIndex = url.indexOf("/",startIndex + subStr.length).let { if (it < 0) url.length else it }
                    code = url.substring(startIndex + subStr.length,lastIndex)
                }
                if(url.contains("charge/pay/pay_id")){
                    // openVipLevel does nothing unless an invitation code was captured earlier.
                    openVipLevel(code)
                }
                if(url.contains("/upgradeVip/is_upgrade/1")){
                    openVipLevelUpgrade()
                }
                // The id is everything after the marker up to the end of the URL, so
                // ".../article/view/id/77" gives "77". INVISIBLE, rather than GONE, keeps the
                // icon's space so the title width does not shift.
                if(url.contains("/article/view/id/")){
                    shareImage?.visibility = View.VISIBLE
                    val subStr = "/article/view/id/"
                    val startIndex = url.indexOf(subStr)
                    viewID = url.substring(startIndex + subStr.length,url.length)
                }else{
                    shareImage?.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * The share UI is wrapped in a RelativeLayout, then shown full width and as tall as its
     * content. The popup is focusable, closes on outside touches, and has a transparent
     * background.
     */
    private fun initPopupWindow(){
        val rl = RelativeLayout(this)
        val view = UmShareUI().createView(AnkoContext.create(this,rl))
        initClick(view)
        rl.addView(view)
        sharePW = PopupWindow(rl,matchParent,wrapContent)
        sharePW?.isFocusable = true
        sharePW?.isOutsideTouchable = true
        sharePW?.setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    /**
     * Each numeric id must match a view id assigned inside UmShareUI. Each button except copy-link
     * goes through toShare, which closes the popup after sharing.
     */
    private fun initClick(view:View){
        view.findViewById<View>(2368592).onClick {
            toShare(SHARE_MEDIA.WEIXIN)
        }

        view.findViewById<View>(2368593).onClick {
            toShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        }

        view.findViewById<View>(2368594).onClick {
            toShare(SHARE_MEDIA.SINA)
        }

        view.findViewById<View>(2368595).onClick {
            // This button first goes through the storage permission check in requestPermission
            // before sharing to SHARE_MEDIA.QQ.
            requestPermission()
        }

        view.findViewById<View>(2368596).onClick {
            toShare(SHARE_MEDIA.QZONE)
        }

        view.findViewById<View>(2368597).onClick {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the link from the last fetched share data, then closes the popup.
            cm.text=shareData?.url
            Toast.makeText(this@EditWebViewActivity,"复制链接成功！",Toast.LENGTH_SHORT).show()
            if(sharePW?.isShowing == true) sharePW?.dismiss()
        }

    }

    /**
     * On Android 6.0 and later, this asks for both storage permissions under request code 123, and
     * the share then happens in onRequestPermissionsResult. On older versions it shares directly.
     */
    private fun requestPermission(){
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {//判断是否为android6.0系统版本，如果是，需要动态添加权限
               val mPermissionList = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")
               ActivityCompat.requestPermissions(this, mPermissionList, 123)
        }else{
            toShare(SHARE_MEDIA.QQ)
        }
    }


    /**
     * Only the first grant result is checked, which is the write permission. Any other request
     * code calls requestPermission again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode)
        {
            123->
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    toShare(SHARE_MEDIA.QQ)
                }else{
                    Toast.makeText(this,"授权读取/写入文件失败,无法进行分享!",Toast.LENGTH_SHORT).show()
                }
            else->requestPermission()
        }

    }

    /**
     * Sharing waits for Glide to load the cover. Both the success and failure callbacks build and
     * send the share, so it happens once the image request settles either way.
     */
    fun toShare(media: SHARE_MEDIA){
        val web = UMWeb(shareData?.url)
        web.title = shareData?.title
        Glide.with(this).load(shareData?.cover).asBitmap().into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                // A null bitmap, which comes from the failure path, leaves the web share without a
                // thumbnail.
                if(resource != null) web.setThumb(UMImage(this@EditWebViewActivity,resource))
                web.description = shareData?.content
                ShareAction(this@EditWebViewActivity)
                    .withMedia(web)
                    .setPlatform(media)
                    .setCallback(UMShareCallBack(this@EditWebViewActivity, viewID, webView))
                    .share()
                if(sharePW?.isShowing == true) sharePW?.dismiss()
            }

            // Without a cover the article is shared with no thumbnail.
            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) = onResourceReady(null, null)
        })
    }

    private fun openVipLevel(code:String){
        // An empty code leaves the user on this page. Otherwise the VIP screen opens with the
        // code, and this activity closes.
        if(code.isNotEmpty()){
            startActivity<H_VipLevelActivity>("code" to code)
            finish()
        }
    }

    private fun openVipLevelUpgrade(){
        startActivity<H_VipLevelActivity>()
        finish()
    }


    /**
     * The page's pending file-chooser callback. It is set in onShowFileChooser and cleared once an
     * answer is sent.
     */
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Identifies the image chooser's result in onActivityResult.
     */
    val FILE_CHOOSER_RESULT_CODE = 10000


    /**
     * Limits the chooser to openable content of any image type.
     */
    internal fun openImageChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the single URI in dataString is passed back to the page.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && this.uploadMessageAboveL != null && data != null && resultCode == RESULT_OK) {
            val dataString = data.dataString
            this.uploadMessageAboveL?.let {
                val  results = Uri.parse(dataString)
                it.onReceiveValue(arrayOf(results))
            }

            this.uploadMessageAboveL = null
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A cancelled chooser still answers the page, or it would open no chooser again.
            this.uploadMessageAboveL?.onReceiveValue(null)
            this.uploadMessageAboveL = null
        }
    }


    /**
     * Called from the share icon. Nothing happens until an article page has supplied an id.
     */
    internal fun smallCardShare(){
       if(viewID.isNotEmpty()){
           didGetShare(viewID)
       }
    }

    /**
     * Sends a signed "Article"/"share" request with the id. On errcode "200", shareData is stored
     * before the popup opens, so its buttons read the new data. Any other code shows the server's
     * message.
     */
    private fun didGetShare(id:String) {
        val map = RequestUtils.getSignMap("Article","share", mapOf("id" to id))
        val service = RequestUtils.registerApiService(Api::class.java)
        RequestUtils.request(this,service.getArtcleShare(map),{
            if(it.errcode == "200"){
                shareData = it.data
                // The popup is anchored to the window bottom, raised by 50 units scaled through
                // UIUtils.getWR1080P.
                sharePW?.showAtLocation(this.window.decorView,Gravity.BOTTOM,0,UIUtils.getWR1080P(this,50))
            }else{
                Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
            }

        },{

            // A failed request is only logged, and the completion callback is empty, so the user
            // sees nothing.
            Log.e("a",it.localizedMessage ?: it.toString())
        },{

        })
    }

    /**
     * Builds a header row above the WebView. It assigns the owner's id constants so onCreate can
     * find the views.
     */
    class EditWebViewActivityUI : AnkoComponent<EditWebViewActivity>{
        override fun createView(ui: AnkoContext<EditWebViewActivity>): View {
            return with(ui){
                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx,57)
                        topPadding = UIUtils.getWR1080P(ctx,27)
                        bottomPadding = UIUtils.getWR1080P(ctx,27)
                        orientation = LinearLayout.HORIZONTAL

                        imageView() {
                            imageResource = R.mipmap.ic_back
                            onClick {
                                owner.finish()
                            }
                        }

                        // Width 0 with weight 1 lets the title take all space between the two
                        // icons. Long titles are cut with an ellipsis on one line.
                        textView() {
                            id = owner.TITLEID
                            text = ""
                            textColor = 0xff000000.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ctx,48))
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams {
                            width = 0
                            weight = 1f
                            height = wrapContent
                            leftMargin = UIUtils.getWR1080P(ctx,30)
                        }
                        // Starts invisible; onPageFinished shows it only on article pages.
                        imageView(){
                            id = owner.SHAREID
                            imageResource = R.mipmap.ic_share
                            visibility = View.INVISIBLE
                            onClick {
                               owner.smallCardShare()
                            }
                        }.lparams{
                            rightMargin = UIUtils.getWR1080P(ctx,30)
                        }
                    }.lparams{
                        width = matchParent
                        height = wrapContent
                    }
                    webView {
                        id = owner.WEBVIEWID
                        isVerticalScrollBarEnabled = false
                        isHorizontalScrollBarEnabled = false
                        // JavaScript must be on for the collectSendKey call made after each page
                        // load.
                        settings.javaScriptEnabled = true
                        settings.setSupportZoom(false)
                        settings.builtInZoomControls = true
                        settings.useWideViewPort = true

                        settings.loadsImagesAutomatically = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        settings.pluginState = WebSettings.PluginState.ON
                        settings.blockNetworkImage = false

                        settings.loadWithOverviewMode = true
                        // Every load goes to the network instead of the cache.
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        settings.setDatabaseEnabled(true)
                        settings.setDomStorageEnabled(true)
                        requestFocus()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // From Lollipop on, this lets http resources load inside https pages.
                            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                        }
                        webChromeClient = object : WebChromeClient(){
                            // Returning true promises the page an answer. onActivityResult must
                            // therefore always call the stored callback, even with null.
                            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                                owner.uploadMessageAboveL = filePathCallback
                                owner.openImageChooserActivity()
                                return true
                            }
                        }
                    }.lparams{
                        width = matchParent
                        height = matchParent
                    }
                }

            }
        }
    }
}
