/*
 * Lets the user set the top and bottom advert images and their link URLs. initData loads the saved
 * settings into the views built by UC_AdsSettingActivityUI. Tapping an image area picks and crops
 * a photo through a permission-checked TakePhoto proxy, and commit uploads any new local images
 * before saving everything. The tag field records which slot (0 top, 1 bottom) a photo pick is
 * for, and it survives recreation through the saved state bundle. topPathUrl and bottomPathUrl
 * hold either a server URL loaded at start or a local compressed file path from the picker, and
 * commit uses the http prefix to tell them apart.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import cn.bingoogolapple.alertcontroller.BGAAlertAction
import cn.bingoogolapple.alertcontroller.BGAAlertController

import com.bumptech.glide.Glide
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.fensania.bianjie.utils.UIUtils

import java.io.File
import java.lang.reflect.Method

import okhttp3.RequestBody

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * SVIP广告图设置页面
 */
class UC_AdsSettingActivity: AppCompatActivity(), TakePhoto.TakeResultListener, InvokeListener  {

    /**
     * These views are looked up by id in initComponent and stay null until then, so every use goes
     * through safe calls.
     */
    var topUrlET: EditText? = null
    var bottomUrlET: EditText? = null
    /**
     * Each holds the current image for its slot: a server URL from initData, a local compressed
     * path from takeSuccess, or empty when there is neither. commit decides whether to upload by
     * checking for an http prefix.
     */
    var topPathUrl: String = ""
    var bottomPathUrl: String = ""
    /**
     * Toggle views whose isSelected state is the show flag that commit sends as 1 or 0.
     */
    var isTopShow: ImageView? = null
    var isBottomShow: ImageView? = null
    var topShowImage: ImageView? = null
    var bottomShowImage: ImageView? = null

    /**
     * The slot the next picked photo goes to: 0 for top, 1 for bottom. Any other value makes
     * takeSuccess ignore the result.
     */
    var tag: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // TakePhoto restores its own saved state before the activity does, so a pending capture or
        // crop survives recreation.
        takePhoto.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Restores the slot so that a result arriving after recreation still lands in the right
        // image. Without a bundle the default 0 stays.
        tag = savedInstanceState?.getInt("tag") ?: tag
        // The views must exist before initComponent runs, because it finds them by the ids set in
        // the UI class.
        UC_AdsSettingActivityUI().setContentView(this)
        initComponent()
        // Runs after initComponent, because its network callback writes into the view fields.
        initData()
    }

    /**
     * Binds the nullable view fields to the views created by UC_AdsSettingActivityUI through their
     * ids. An id that is not found leaves its field null.
     */
    private fun initComponent() {
        isTopShow = findViewById(R.id.uc_ads_setting_top_status) as ImageView?
        topShowImage = findViewById(R.id.uc_ads_setting_top_show) as ImageView?
        topUrlET = findViewById(R.id.uc_ads_setting_top_url) as EditText?
        isBottomShow = findViewById(R.id.uc_ads_setting_bottom_status) as ImageView?
        bottomShowImage = findViewById(R.id.uc_ads_setting_bottom_show) as ImageView?
        bottomUrlET = findViewById(R.id.uc_ads_setting_bottom_url) as EditText?
    }

    //以下为图片处理方法

    private var takePhotoField: TakePhoto? = null

    /**
     * Held only while a permission request is pending, so that onRequestPermissionsResult can
     * resume the blocked TakePhoto call.
     */
    private var invokeParam: InvokeParam? = null

    /**
     * Lazily creates a single TakePhoto wrapped by TakePhotoInvocationHandler, so each of its
     * calls passes through invoke() for a permission check first.
     */
    val takePhoto: TakePhoto
        get() {

            if (takePhotoField == null) {
                takePhotoField = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
            }
            // The same instance is returned on later accesses, so state set before a pick is still
            // there when its result comes back.
            return takePhotoField as TakePhoto
        }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Saves TakePhoto's pending state and the current slot. onCreate reads the "tag" key back.
        takePhoto.onSaveInstanceState(outState)
        outState?.putInt("tag", tag)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Forwards camera, gallery and crop results to TakePhoto, which then reports through
        // takeSuccess, takeFail or takeCancel.
        takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Turns the grant result into a permission type. The manager then continues the stored
        // invokeParam call when the permission was granted.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    /**
     * Stores the compressed image path in the slot chosen by tag and shows it, with the default
     * advert image while loading or on error. A null path leaves everything unchanged. Example:
     * after showImageSelected(1), the path goes to bottomPathUrl and appears in bottomShowImage.
     */
    override fun takeSuccess(result: TResult?) {
        val filePath = result?.image?.compressPath
        when (tag) {
            0 -> if (filePath != null) {
                topPathUrl = filePath
                Glide.with(this).load(topPathUrl).placeholder(R.mipmap.bg_ads_default).error(R.mipmap.bg_ads_default).into(topShowImage)
            }
            1 -> if (filePath != null) {
                bottomPathUrl = filePath
                Glide.with(this).load(bottomPathUrl).placeholder(R.mipmap.bg_ads_default).error(R.mipmap.bg_ads_default).into(bottomShowImage)
            }
        }
    }

    /**
     * Cancelling the picker keeps the previous image and path.
     */
    override fun takeCancel() {
    }

    /**
     * Shows TakePhoto's failure message in a toast; the slot keeps its previous image.
     */
    override fun takeFail(result: TResult?, msg: String?) {
        Toast.makeText(this, "图片格式裁剪错误,$msg", Toast.LENGTH_SHORT).show()
    }

    /**
     * The TakePhoto proxy calls this before each operation. It checks the permission the called
     * method needs and, when the result is WAIT, stores the call so it can run once the user
     * answers the permission dialog.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val wrap = TContextWrap.of(this)
        val method = invokeParam?.method as Method
        val type = PermissionManager.checkPermission(wrap, method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    /**
     * Sets the target slot first, because takeSuccess reads tag when the asynchronous result
     * arrives. It then offers gallery or camera in a dialog.
     */
    fun showImageSelected(t: Int) {
        tag = t
        //图片压缩限制
        val config = CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(960).create()
        // Limits output to 100 * 1024 = 102400 bytes and 960 pixels. The compressed file is what
        // takeSuccess receives as compressPath.
        takePhoto.onEnableCompress(config, false)

        // The dialog has an empty title and message, so only the three actions show. The cancel
        // action does nothing.
        val alertController = BGAAlertController(this, "", "", BGAAlertController.AlertControllerStyle.Alert)
        alertController.addAction(BGAAlertAction("取消", BGAAlertAction.AlertActionStyle.Cancel, BGAAlertAction.Delegate { }))
        alertController.addAction(BGAAlertAction("从相册选择", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                // Each pick writes its output to a new file in the application's image cache,
                // named by the current time in milliseconds, so earlier picks are not overwritten.
                val file = File((this@UC_AdsSettingActivity.application as BJApplication).imgCache.toString() + "/" + System.currentTimeMillis() + ".jpg")
                val imageUri = Uri.fromFile(file)
                // The crop is fixed at 16:9, matching the ratio hint shown in the UI, and uses
                // TakePhoto's own crop screen.
                val cropOptions = CropOptions.Builder().setAspectX(16).setAspectY(9).setWithOwnCrop(true).create()
                takePhoto.onPickFromDocumentsWithCrop(imageUri, cropOptions)
            }
        }))
        alertController.addAction(BGAAlertAction("从相机拍照", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                // Uses the same output file scheme and 16:9 crop as the gallery action, but the
                // source is a new camera photo.
                val file = File((this@UC_AdsSettingActivity.application as BJApplication).imgCache.toString() + "/" + System.currentTimeMillis() + ".jpg")
                val imageUri = Uri.fromFile(file)
                val cropOptions = CropOptions.Builder().setAspectX(16).setAspectY(9).setWithOwnCrop(true).create()
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions)
            }
        }))
        alertController.show()
    }



    /**
     * Validates both slots, then either uploads new local images first or saves directly. Each
     * slot needs an image or a URL. The top check returns before the bottom one is looked at, so
     * at most one toast shows.
     */
    fun commit() {
        // Trimmed text, or empty when the view was not found.
        val topUrl = topUrlET?.text?.toString()?.trim() ?: ""
        val bottomUrl = bottomUrlET?.text?.toString()?.trim() ?: ""
        val isTS = isTopShow?.isSelected ?: false
        val isBS = isBottomShow?.isSelected ?: false
        // LinkedHashMap keeps insertion order, so a top file part always comes before a bottom
        // file part. didUpload relies on that order to map the returned URLs back to slots.
        val map = LinkedHashMap<String, RequestBody>()
        var isUT = false //标记是否要上传顶部图片
        var isUB = false //标记是否要上传底部图片
        // When both the image path and the URL are empty, it stops with a toast and nothing is
        // sent.
        if (topPathUrl.isEmpty() && topUrl.isEmpty()) {
            Toast.makeText(this, "顶部图片跟URL二选一!", Toast.LENGTH_SHORT).show()
            return
        }
        // Only local paths are uploaded. A path starting with http came from initData and is
        // already on the server.
        if (topPathUrl.isNotEmpty() && !topPathUrl.startsWith("http")) {
            val file = File(topPathUrl)
            // The key carries a closing quote and a filename attribute. When it is placed inside
            // the part's name value, the part gains the file's name.
            map.put("file[]\"; filename=\"${file.name}", RequestUtils.toRequestBodyOfImage(file))
            isUT = true
        }
        if (bottomPathUrl.isEmpty() && bottomUrl.isEmpty()) {
            Toast.makeText(this, "底部图片跟URL二选一!", Toast.LENGTH_SHORT).show()
            return
        }
        if (bottomPathUrl.isNotEmpty() && !bottomPathUrl.startsWith("http")) {
            val file = File(bottomPathUrl)
            map.put("file[]\"; filename=\"${file.name}", RequestUtils.toRequestBodyOfImage(file))
            isUB = true
        }
        // Example: both toggles selected gives 1 and 1; both cleared gives 0 and 0.
        val isTopShowInt = if (isTS) 1 else 0 //转化成int类型
        val isBottomShowInt = if (isBS) 1 else 0 //转化成int类型

        if (isUT || isUB) { //只要有图片上传 就先上传图片 ，上传完成再保存信息
            // The sign field is added only to upload requests, after all file parts.
            map.put("sign", RequestUtils.toRequestBodyOfText(RequestUtils.getUploadSecret()))
            didUpload(topUrl, bottomUrl, map, isTopShowInt, isBottomShowInt, isUT, isUB)
        } else { //没有本地图片要上传，直接保存信息
            // Here each path is a server URL or empty, and it is saved unchanged.
            didCommitUpdate(isTopShowInt, topPathUrl, topUrl, isBottomShowInt, bottomPathUrl, bottomUrl)
        }
    }


    /**
     * Uploads the file parts, then replaces each uploaded slot's local path with the URL the
     * server returns before saving. Slots that were not uploaded keep their existing path.
     */
    private fun didUpload(topUrl: String, bottomUrl: String, map: HashMap<String, RequestBody>, isTopShowInt: Int, isBottomShowInt: Int, isUT: Boolean, isUB: Boolean) {
        RequestUtils.request(this,
                RequestUtils.registerApiService(Api::class.java).uploadFile(map),
                { result ->
                    if (result.errcode == "200") {
                        // Uploaded slots start empty and are filled from result.data.succ. The
                        // other slot keeps the server URL it already holds.
                        var tempTopPath = if (isUT) "" else topPathUrl
                        var tempBottomPath = if (isUB) "" else bottomPathUrl
                        // With both slots uploaded, succ[0] is top and succ[1] is bottom,
                        // following the map order, and extra entries are ignored. Example: succ =
                        // [a, b] gives top a and bottom b.
                        if (isUT && isUB) {
                            result.data?.succ?.forEachIndexed { index, s ->
                                when (index) {
                                    0 -> tempTopPath = s
                                    1 -> tempBottomPath = s
                                }
                            }
                        } else if (isUT) {
                            // With only the top uploaded, succ[0] belongs to the top slot.
                            result.data?.succ?.forEachIndexed { index, s ->
                                when (index) {
                                    0 -> tempTopPath = s
                                }
                            }
                        } else if (isUB) {
                            // With only the bottom uploaded, succ[0] belongs to the bottom slot,
                            // because its file was the only part in the map.
                            result.data?.succ?.forEachIndexed { index, s ->
                                when (index) {
                                    0 -> tempBottomPath = s
                                }
                            }
                        }
                        // Saving runs only after an upload answered with errcode 200. Any other
                        // code shows the server's message and saves nothing.
                        didCommitUpdate(isTopShowInt, tempTopPath, topUrl, isBottomShowInt, tempBottomPath, bottomUrl)
                    } else {
                        Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
                    }
                },
                { error ->
                    Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                    // On a network failure only a toast and a log entry are produced; nothing is
                    // saved.
                    Log.e("a", error.localizedMessage ?: error.toString())
                },
                {}
        )
    }

    /**
     * Sends the show flags, image sources and link URLs for both slots to the user/saveAds action,
     * keyed by the user's unionid. With no stored user info nothing is sent and no message shows.
     */
    private fun didCommitUpdate(isShowTop: Int, topPath: String, topUrl: String, isShowBottom: Int, bottomPath: String, bottomUrl: String) {
        Log.e("jdoe  didCommit top", "${isShowTop} ${topPath} ${topUrl}")
        Log.e("jdoe  didCommit bottom", "${isShowBottom} ${bottomPath} ${bottomUrl}")

        val uio = UserUtils.instance.getUserInfo()
        uio?.let {
            val secretMap = mapOf("unionid" to it.unionid,
                    "is_show_top" to isShowTop.toString(),
                    "top_ads_src" to topPath,
                    "top_ads_url" to topUrl,
                    "is_show_bottom" to isShowBottom.toString(),
                    "bottom_ads_src" to bottomPath,
                    "bottom_ads_url" to bottomUrl
            )
            // The fields and the action names go to getSignMap, whose result is the request map
            // passed to commitAdsSet.
            val map = RequestUtils.getSignMap("user", "saveAds", secretMap)
            RequestUtils.request(this,
                    RequestUtils.registerApiService(Api::class.java).commitAdsSet(map),
                    { result ->
                        if (result.errcode == "200") {
                            // Both outcomes show the server's message; the page stays open either
                            // way.
                            Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
                        }
                    },
                    { error ->
                        Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                        Log.e("a", error.localizedMessage ?: error.toString())
                    },
                    {}
            )
        }
    }

    /**
     * Loads the saved settings for the current user and fills the views. It needs initComponent to
     * have run, because the callback writes into the view fields. Without user info the page keeps
     * its empty defaults.
     */
    fun initData() {
        val uio = UserUtils.instance.getUserInfo()
        uio?.let {
            val secretMap = mapOf("unionid" to it.unionid)
            val map = RequestUtils.getSignMap("user", "showAds", secretMap)
            RequestUtils.request(
                    RequestUtils.registerApiService(Api::class.java).getAdsSetInfo(map),
                    { result ->
                        if (result.errcode == "200") {
                            result.data?.let {
                                // Any value other than the string "0", null included, marks the
                                // slot as shown.
                                isTopShow?.isSelected = "0" != it.is_show_top
                                isBottomShow?.isSelected = "0" != it.is_show_bottom
                                // The default advert image covers loading and also a null or
                                // failing source.
                                Glide.with(this).load(it.top_ads_src).placeholder(R.mipmap.bg_ads_default).error(R.mipmap.bg_ads_default).into(topShowImage)
                                Glide.with(this).load(it.bottom_ads_src).placeholder(R.mipmap.bg_ads_default).error(R.mipmap.bg_ads_default).into(bottomShowImage)
                                topUrlET?.setText(it.top_ads_url ?: "")
                                bottomUrlET?.setText(it.bottom_ads_url ?: "")
                                // Storing the server URLs lets commit recognise them by the http
                                // prefix and skip re-uploading them. A null source becomes empty,
                                // which commit treats as no image.
                                topPathUrl = it.top_ads_src ?: ""
                                bottomPathUrl = it.bottom_ads_src ?: ""
                            }
                        } else {
                            Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
                        }
                    },
                    { error ->
                        Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                        Log.e("a", error.localizedMessage ?: error.toString())
                    },
                    {}
            )
        }
    }

    /**
     * Builds the screen in code: a scrolling column with a header row, a title, and one card per
     * slot. The ids it sets are the ones initComponent looks up.
     */
    class UC_AdsSettingActivityUI(): AnkoComponent<UC_AdsSettingActivity> {
        override fun createView(ui: AnkoContext<UC_AdsSettingActivity>): View {
            return ui.run {
                nestedScrollView {
                    verticalLayout {

                        // The header row holds the back icon, a flexible spacer and the commit
                        // icon.
                        linearLayout {
                            lparams(width = matchParent, height = wrapContent)
                            leftPadding = UIUtils.getWR1080P(ctx, 57)
                            topPadding = UIUtils.getWR1080P(ctx, 27)
                            rightPadding = UIUtils.getWR1080P(ctx, 57)
                            orientation = LinearLayout.HORIZONTAL
                            //返回、占位、提交
                            imageView {
                                onClick {
                                    ui.owner.onBackPressed()
                                }
                                imageResource = R.mipmap.ic_back
                            }
                            // A zero-width spacer with weight 1 takes all the free width, which
                            // pushes the commit icon to the right end.
                            view {

                            }.lparams(width = 0, height = 1) {
                                weight = 1.0f
                            }

                            imageView {
                                onClick {
                                    // Runs validation and then either the upload or the direct
                                    // save.
                                    ui.owner.commit()
                                }
                                imageResource = R.mipmap.ic_ads_commit
                            }
                        }

                        textView("SVIP广告图设置") {
                            textColor = Color.BLACK
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                        }.lparams {
                            leftMargin = UIUtils.getWR1080P(ctx, 63)
                            topMargin = UIUtils.getWR1080P(ctx, 72)
                        }

                        // The top slot card has a white rounded background, a show toggle, the
                        // tappable preview and the URL field.
                        verticalLayout {
                            lparams(width = matchParent, height = wrapContent) {
                                leftMargin = UIUtils.getWR1080P(ctx, 56)
                                topMargin = UIUtils.getWR1080P(ctx, 42)
                                rightMargin = UIUtils.getWR1080P(ctx, 56)
                            }
                            backgroundDrawable = GradientDrawable().apply {
                                setShape(GradientDrawable.RECTANGLE)
                                setColor(Color.WHITE)
                                setCornerRadius(dip(5).toFloat())
                            }
                            leftPadding = UIUtils.getWR1080P(ctx, 50)
                            rightPadding = UIUtils.getWR1080P(ctx, 58)
                            topPadding = UIUtils.getWR1080P(ctx, 25)
                            bottomPadding = UIUtils.getWR1080P(ctx, 25)
                            //第一栏
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL

                                verticalLayout {
                                    textView("顶部海报广告图") {
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 39))
                                    }
                                    textView("(请上传16:9比例为最佳显示)") {
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 29))
                                    }
                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1.0f
                                }

                                imageView {
                                    id = R.id.uc_ads_setting_top_status
                                    onClick {
                                        // Flipping isSelected both swaps the icon through the
                                        // state list and sets the value commit reads.
                                        isSelected = !isSelected
                                    }
                                    // Each view gets its own drawable, because btnStatusDraw
                                    // builds a new one on each access.
                                    backgroundDrawable = ui.owner.btnStatusDraw
                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                                textView("广告图\r\n是否显示") {
                                    textColor = 0xFF999999.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 29))
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 13)
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }
                            imageView {
                                id = R.id.uc_ads_setting_top_show
                                onClick {
                                    // Tapping the preview opens the picker for slot 0, the top
                                    // image.
                                    ui.owner.showImageSelected(0)
                                }
                                // FIT_XY stretches any image to the full width and the fixed
                                // height, so an image that is not 16:9 is distorted.
                                scaleType = ImageView.ScaleType.FIT_XY

                            }.lparams {
                                height = UIUtils.getWR1080P(ctx, 436)
                                width = matchParent
                                topMargin = UIUtils.getWR1080P(ctx, 32)
                                bottomMargin = UIUtils.getWR1080P(ctx, 20)
                            }
                            textView("选择顶部图片链接地址：") {
                                textColor = 0xFF333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 39))
                            }
                            editText {
                                id = R.id.uc_ads_setting_top_url
                                hint = "您的海报广告图片链接地址，以http://开头"
                                textColor = 0xFF333333.toInt()
                                hintTextColor = 0xFF999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 39))
                            }
                        }
                        // The bottom slot card has the same structure as the top one, using slot 1
                        // and the bottom ids.
                        verticalLayout {
                            lparams(width = matchParent, height = wrapContent) {
                                leftMargin = UIUtils.getWR1080P(ctx, 56)
                                topMargin = UIUtils.getWR1080P(ctx, 42)
                                rightMargin = UIUtils.getWR1080P(ctx, 56)
                            }
                            backgroundDrawable = GradientDrawable().apply {
                                setShape(GradientDrawable.RECTANGLE)
                                setColor(Color.WHITE)
                                setCornerRadius(dip(5).toFloat())
                            }
                            leftPadding = UIUtils.getWR1080P(ctx, 50)
                            rightPadding = UIUtils.getWR1080P(ctx, 58)
                            topPadding = UIUtils.getWR1080P(ctx, 25)
                            bottomPadding = UIUtils.getWR1080P(ctx, 25)
                            //第一栏
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL

                                verticalLayout {
                                    textView("底部海报广告图") {
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 39))
                                    }
                                    textView("(请上传16:9比例为最佳显示)") {
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 29))
                                    }
                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1.0f
                                }

                                imageView {
                                    id = R.id.uc_ads_setting_bottom_status
                                    backgroundDrawable = ui.owner.btnStatusDraw
                                    onClick {
                                        // Same toggle as the top card; its isSelected state
                                        // becomes the bottom show flag.
                                        isSelected = !isSelected
                                    }
                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                                textView("广告图\r\n是否显示") {
                                    textColor = 0xFF999999.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 29))
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 13)
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }
                            imageView{
                                onClick {
                                    // Tapping the preview opens the picker for slot 1, the bottom
                                    // image.
                                    ui.owner.showImageSelected(1)
                                }
                                id = R.id.uc_ads_setting_bottom_show
                                scaleType = ImageView.ScaleType.FIT_XY

                            }.lparams {
                                height = UIUtils.getWR1080P(ctx, 436)
                                width = matchParent
                                topMargin = UIUtils.getWR1080P(ctx, 32)
                                bottomMargin = UIUtils.getWR1080P(ctx, 20)
                            }
                            textView("选择底部图片链接地址：") {
                                textColor = 0xFF333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 39))
                            }
                            editText {
                                id = R.id.uc_ads_setting_bottom_url
                                hint = "您的海报广告图片链接地址，以http://开头"
                                textColor = 0xFF333333.toInt()
                                hintTextColor = 0xFF999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 39))
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Computed on every access, so each toggle gets its own StateListDrawable; a shared instance
     * would share drawable state between both views. It is built from the not-selected and
     * selected state sets together with the close and open icons.
     */
    val btnStatusDraw: StateListDrawable
        get() = UIUtils.getStateListDrawable(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected),
                this.getResources().getDrawable(R.mipmap.ic_ads_close),
                this.getResources().getDrawable(R.mipmap.ic_ads_open))
}
