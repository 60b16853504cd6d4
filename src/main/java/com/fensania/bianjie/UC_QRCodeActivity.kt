/*
 * Lets the user view and replace the image stored in their profile's upload_ads_img field. On
 * start it fetches the profile, shows that image or a placeholder, and only then makes the image
 * tappable. A tap asks for a 1:1 or 16:9 ratio and then a gallery or camera source; TakePhoto
 * crops and compresses the pick and reports through takeSuccess, which records uploadPath and
 * shows a preview. The submit button runs onClick, which uploads the file, joins the returned
 * paths and saves them to the profile in didCommit. Lifecycle, activity-result and permission
 * callbacks are forwarded to the TakePhoto instance, which needs them to finish its flows.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import cn.bingoogolapple.alertcontroller.BGAAlertAction
import cn.bingoogolapple.alertcontroller.BGAAlertController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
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
import org.jetbrains.anko.button
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * Serves as TakePhoto's result listener, its permission InvokeListener and the click listener of
 * the submit button built in UC_QRCodeActivityUI.
 */
class UC_QRCodeActivity : AppCompatActivity(), TakePhoto.TakeResultListener, InvokeListener, View.OnClickListener {

    /**
     * View id given to the image view in UC_QRCodeActivityUI, so onCreate can look that view up
     * with findViewById.
     */
    val QRIMAGEVIEW = 1
    /**
     * Filled lazily by the takePhoto getter; every later access reuses it.
     */
    private var takePhotoInstance: TakePhoto? = null
    /**
     * Holds the pending TakePhoto call only while invoke() reports WAIT, so
     * onRequestPermissionsResult can resume it.
     */
    private var invokeParam: InvokeParam? = null
    /**
     * On first use, binds a TakePhotoImpl through TakePhotoInvocationHandler with this activity,
     * so calls go through the proxy and invoke() below.
     */
    val takePhoto: TakePhoto
        get() {
            takePhotoInstance?.let {
                return it
            }
            val handler = TakePhotoInvocationHandler.of(this@UC_QRCodeActivity)
            val photoImpl = TakePhotoImpl(this@UC_QRCodeActivity, this@UC_QRCodeActivity)
            takePhotoInstance = handler.bind(photoImpl) as TakePhoto
            return takePhotoInstance as TakePhoto
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // TakePhoto gets the saved state before super.onCreate, and this first access is what
        // creates the instance.
        takePhoto.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        UC_QRCodeActivityUI().setContentView(this@UC_QRCodeActivity)
        // This works only after setContentView, because the id comes from the view built by
        // UC_QRCodeActivityUI; a failed lookup leaves qrCodeView null.
        qrCodeView = findViewById(QRIMAGEVIEW) as ImageView?
        val userInfo = UserUtils.instance.userInfo
        // Without user info no profile request is made, so the image stays empty and never gets
        // the click handler attached in didGetUserInfo.
        if (userInfo != null) {
            didGetUserInfo(userInfo.unionid)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Lets TakePhoto keep its in-progress state if the activity is recreated during a pick or
        // crop.
        takePhoto.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pick, capture and crop results come back here and TakePhoto turns them into takeSuccess,
        // takeFail or takeCancel calls.
        takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Converts the grant result into a permission type, then handlePermissionsResult uses the
        // saved invokeParam to continue or drop the waiting call.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this@UC_QRCodeActivity, type, invokeParam, this@UC_QRCodeActivity)
    }

    /**
     * Set only by takeSuccess; onClick refuses to upload while it is null or empty.
     */
    var uploadPath:String? = null
    var qrCodeView: ImageView? = null
    /**
     * Uses the compressed file's path, since compression is switched on in showScaleSelect and
     * showImageSelected, and keeps that path for upload. Glide decodes it into a bitmap to size
     * the preview: a 16:9 crop, for example 1600x900, is wider than tall and fills the whole
     * container. A 1:1 crop is not wider than tall, so it takes the else branch with the fixed
     * height.
     */
    override fun takeSuccess(result: TResult?) {
        result?.image?.let {
            uploadPath = it.compressPath
            Glide.with(this@UC_QRCodeActivity).load(it.compressPath).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    val imageWidth = resource?.width as Int
                    val imageHeight = resource?.height as Int
                    if (imageWidth > imageHeight) {
                        qrCodeView?.scaleType = ImageView.ScaleType.FIT_CENTER
                        // The cast depends on the image view's parent being the relativeLayout
                        // built in UC_QRCodeActivityUI.
                        val lp: RelativeLayout.LayoutParams? = qrCodeView?.layoutParams as RelativeLayout.LayoutParams
                        lp!!.height = RelativeLayout.LayoutParams.MATCH_PARENT
                        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
                        qrCodeView?.layoutParams = lp
                    } else {
                        // Square and tall images keep full width, but their height is the same
                        // UIUtils.getWR1080P value the layout starts with, centered in the taller
                        // container.
                        qrCodeView?.scaleType = ImageView.ScaleType.FIT_CENTER
                        val lp: RelativeLayout.LayoutParams? = qrCodeView?.layoutParams as RelativeLayout.LayoutParams
                        lp!!.height = UIUtils.getWR1080P(this@UC_QRCodeActivity, 390)
                        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                        qrCodeView?.layoutParams = lp
                    }
                    qrCodeView?.setImageBitmap(resource)
                }
            })
        }
    }

    /**
     * A cancelled pick changes nothing, so any earlier uploadPath and preview stay in place.
     */
    override fun takeCancel() {

    }

    /**
     * Shows a toast that includes the library's failure message.
     */
    override fun takeFail(result: TResult?, msg: String?) {
        Toast.makeText(this@UC_QRCodeActivity, "图片格式裁剪错误,${msg}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Called by the TakePhoto proxy before a protected method runs; the returned type tells the
     * proxy whether to go ahead, stop, or wait for a permission answer.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val method = invokeParam?.method as Method
        val type = PermissionManager.checkPermission(TContextWrap.of(this@UC_QRCodeActivity), method)
        // Only a WAIT result is remembered, and it is replaced by any later call that also waits.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    /**
     * Runs when the submit button is pressed; it uploads only the file from the last successful
     * takeSuccess.
     */
    override fun onClick(v: View?) {
        if (uploadPath.isNullOrEmpty()) {
            Toast.makeText(this@UC_QRCodeActivity, "请选择要上传的图片!", Toast.LENGTH_SHORT).show()
        } else {
            // Map keys become multipart part names, so the file part's key carries the name and
            // filename shown below.
            val map: MutableMap<String, RequestBody> = HashMap()
            val file = File(uploadPath)
            val requestBodyOfImage = RequestUtils.toRequestBodyOfImage(file)
            // The part name carries a closing quote and a filename clause, so inside a quoted name
            // it reads as name="file[]"; filename="a.jpg" for a file a.jpg.
            map.put("file[]\"; filename=\"" + file.name, requestBodyOfImage)
            // Adds a text part named sign, built from RequestUtils.uploadSecret.
            map.put("sign", RequestUtils.toRequestBodyOfText(RequestUtils.uploadSecret))
            didUpload(map)
        }
    }

    /**
     * Sends the multipart map. Success and failure are handled in the two lambdas that follow; the
     * third lambda does nothing.
     */
    private fun didUpload(map: Map<String, RequestBody>) {
        RequestUtils.request(this@UC_QRCodeActivity, RequestUtils.registerApiService(Api::class.java).uploadFile(map)
                , {
            // Only errcode "200" leads on to didCommit; any other code shows the server's msg in a
            // toast.
            if(it.errcode == "200") {
                // Joins data.succ with commas, adding one after each item. For example
                // ["x.jpg","y.jpg"] gives "x.jpg,y.jpg," and the last character is then removed.
                var sb = StringBuilder()
                it?.data?.run {
                    succ?.forEachIndexed { index: Int, s: String ->
                        sb.append(s + ",")
                    }
                }
                // Skipped when succ is null or empty, in which case didCommit still runs, with an
                // empty string.
                if(sb.length > 0)
                    sb.deleteCharAt(sb.length - 1)
                didCommit(sb.toString())
            } else {
                Toast.makeText(this@UC_QRCodeActivity, it.msg, Toast.LENGTH_SHORT).show()
            }
        }, {
            // Covers request failures that happen before any errcode is read.
            Toast.makeText(this@UC_QRCodeActivity, "网络加载异常！", Toast.LENGTH_SHORT).show()
            Log.e("a", it.localizedMessage ?: it.toString())
        }, {

        })
    }

    /**
     * Saves the joined paths into the profile through a signed user/updateUserInfo call sent with
     * commitFeekBack. It does nothing when UserUtils has no user info.
     */
    private fun didCommit(filePath: String) {
        var userInfo = UserUtils.instance.userInfo
        if(userInfo != null) {
            val signMap = RequestUtils.getSignMap("user", "updateUserInfo",
                    mapOf(Pair("upload_ads_img", filePath), Pair("unionid", userInfo.unionid)))

            RequestUtils.request(this@UC_QRCodeActivity, RequestUtils.registerApiService(Api::class.java).commitFeekBack(signMap), {
                // Both outcomes show the server's msg in a toast; the preview is not changed here.
                if (it.errcode == "200") {
                    Toast.makeText(this@UC_QRCodeActivity, it.msg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@UC_QRCodeActivity, it.msg, Toast.LENGTH_SHORT).show()
                }
            }, {
                Toast.makeText(this@UC_QRCodeActivity, "网络加载异常！", Toast.LENGTH_SHORT).show()
                Log.e("a", it.localizedMessage ?: it.toString())
            }, {

            })
        }
    }

    /**
     * Sets the crop to a ws:hs ratio and lets the user choose the gallery or the camera.
     * Compression is capped at 100*1024 bytes and 960 pixels.
     */
    fun showImageSelected(ws: Int, hs: Int) {
        val config = CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(960).create()
        takePhoto.onEnableCompress(config, false)
        val alertController = BGAAlertController(this@UC_QRCodeActivity, "", "", BGAAlertController.AlertControllerStyle.Alert)
        alertController.addAction(BGAAlertAction("取消", BGAAlertAction.AlertActionStyle.Cancel, {

        }))
        alertController.addAction(BGAAlertAction("从相册选择", BGAAlertAction.AlertActionStyle.Default, {
            // Each pick writes to a new file in BJApplication.imgCache named after the current
            // time in milliseconds, so earlier crops are not overwritten.
            val imgPath = (application as BJApplication).imgCache + "/" + System.currentTimeMillis() + ".jpg"
            val imgUri = Uri.fromFile(File(imgPath))
            // Uses TakePhoto's own crop screen with a fixed aspect ratio.
            val options = CropOptions.Builder().setAspectX(ws).setAspectY(hs).setWithOwnCrop(true).create()
            takePhoto.onPickFromDocumentsWithCrop(imgUri, options)
        }))
        alertController.addAction(BGAAlertAction("从相机拍照", BGAAlertAction.AlertActionStyle.Default, {
            val imgPath = (application as BJApplication).imgCache + "/" + System.currentTimeMillis() + ".jpg"
            val imgUri = Uri.fromFile(File(imgPath))
            val options = CropOptions.Builder().setAspectX(ws).setAspectY(hs).setWithOwnCrop(true).create()
            takePhoto.onPickFromCaptureWithCrop(imgUri, options)
        }))
        alertController.show()
    }

    /**
     * Opened by tapping the image once didGetUserInfo has attached the click handler. Each ratio
     * choice opens showImageSelected with that ratio, which sets compression again.
     */
    fun showScaleSelect() {
        val config = CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(960).create()
        takePhoto.onEnableCompress(config, false)
        val alertController = BGAAlertController(this@UC_QRCodeActivity, "", "", BGAAlertController.AlertControllerStyle.Alert)
        alertController.addAction(BGAAlertAction("取消", BGAAlertAction.AlertActionStyle.Cancel, {

        }))
        alertController.addAction(BGAAlertAction("1:1比例", BGAAlertAction.AlertActionStyle.Default, {
            showImageSelected(1, 1)
        }))
        alertController.addAction(BGAAlertAction("16:9比例", BGAAlertAction.AlertActionStyle.Default, {
            showImageSelected(16, 9)
        }))
        alertController.show()
    }

    /**
     * Loads the profile with a signed user/getHome request, shows its stored image and makes the
     * image view tappable.
     */
    private fun didGetUserInfo(uid: String) {
        val signMap = RequestUtils.getSignMap("user", "getHome", mapOf(Pair("unionid", uid)))

        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getUserInfo(signMap), {
            if (it.errcode.equals("200")) {

                // Treated as empty if the data, the user_info or the field itself is missing.
                val upload_ads_img = it.data?.user_info?.upload_ads_img ?: ""


                // Same sizing as in takeSuccess, except that wide images are stretched with FIT_XY
                // instead of fitted.
                var qrCodeTarget = object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        val imageWidth = resource?.width as Int
                        val imageHeight = resource?.height as Int
                        if (imageWidth > imageHeight) {
                            qrCodeView?.scaleType = ImageView.ScaleType.FIT_XY
                            val lp: RelativeLayout.LayoutParams? = qrCodeView?.layoutParams as RelativeLayout.LayoutParams
                            lp!!.height = RelativeLayout.LayoutParams.MATCH_PARENT
                            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
                            qrCodeView?.layoutParams = lp
                        } else {
                            qrCodeView?.scaleType = ImageView.ScaleType.FIT_CENTER

                            val lp: RelativeLayout.LayoutParams? = qrCodeView?.layoutParams as RelativeLayout.LayoutParams
                            lp!!.height = UIUtils.getWR1080P(this@UC_QRCodeActivity, 390)
                            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                            qrCodeView?.layoutParams = lp
                        }
                        qrCodeView?.setImageBitmap(resource)
                    }
                }

                // Attached only here, so image selection is possible only after a profile response
                // with errcode "200".
                qrCodeView?.onClick {

                    showScaleSelect()
                }

                // An empty field shows the bundled upload placeholder; otherwise Glide loads the
                // stored value directly.
                if (upload_ads_img.isEmpty()) {
                    Glide.with(this).load(R.mipmap.ic_qrcode_upload).asBitmap().into(qrCodeTarget)
                } else {
                    Glide.with(this).load(it.data?.user_info?.upload_ads_img).asBitmap().into(qrCodeTarget)
                }
            }
        }, {
            // Failures are only logged, leaving the image view empty and not clickable.
            Log.e("a", it.localizedMessage ?: it.toString())
        }, {});
    }

    /**
     * Builds the screen in code as one vertical column: a back row, a title, a hint, a white
     * rounded container holding the image view, and the submit button. Every size comes from
     * UIUtils.getWR1080P or getTextSizePX.
     */
    class UC_QRCodeActivityUI : AnkoComponent<UC_QRCodeActivity> {
        override fun createView(ui: AnkoContext<UC_QRCodeActivity>): View {
            ui.run {
                verticalLayout {
                    linearLayout {
                        lparams(matchParent, wrapContent)
                        leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                        topPadding = UIUtils.getWR1080P(ui.ctx, 27)
                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            onClick {
                                // Closes the activity without saving anything.
                                ui.owner.finish()
                            }
                            imageResource = R.mipmap.ic_back
                        }
                    }
                    textView {
                        text = "我的二维码"
                        textColor = Color.BLACK
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 72))
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 63)
                        topMargin = UIUtils.getWR1080P(ui.ctx, 72)
                    }

                    textView {
                        text = "请上传1:1或16:9图片比例为效果最佳"
                        textColor = 0xff999999.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 33))
                    }.lparams(matchParent, wrapContent) {
                        topMargin = UIUtils.getWR1080P(ui.ctx, 28)
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 56)
                    }

                    relativeLayout {
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(0xFFFFFFFF.toInt())
                            cornerRadius = dip(5).toFloat()
                        }
                        imageView {
                            // owner is the activity, so this id matches the value onCreate passes
                            // to findViewById.
                            id = owner.QRIMAGEVIEW
                        }.lparams(matchParent, UIUtils.getWR1080P(ui.ctx, 390)) {
                            addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                    }.lparams(matchParent, UIUtils.getWR1080P(ui.ctx, 498)) {
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 56)
                        topMargin = UIUtils.getWR1080P(ui.ctx, 25)
                        rightMargin = UIUtils.getWR1080P(ui.ctx, 56)
                    }



                    button {
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(0xFF45BDB4.toInt())// 设置 View 的背景色
                            cornerRadius = dip(5).toFloat()
                        }
                        text = "确认提交"
                        textColor = Color.WHITE
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        // Sends button taps to the activity's onClick, which handles the upload.
                        setOnClickListener(owner)
                    }.lparams(matchParent, wrapContent) {
                        topMargin = UIUtils.getWR1080P(ui.ctx, 49)
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 60)
                        rightMargin = UIUtils.getWR1080P(ui.ctx, 60)
                    }
                }
            }
            // The view built inside ui.run becomes the activity's content view through
            // setContentView in onCreate.
            return ui.view
        }
    }
}
