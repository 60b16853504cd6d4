/*
 * Builds and runs the signed-in user's profile screen, where each field can be edited in place and
 * a new avatar can be set. onCreate attaches the Anko layout from UC_ProfileActivityUI, looks up
 * its views by id and asks the server for the profile, then shows each value or a prompt hint.
 * Tapping a field opens a dialog that posts one key/value pair to updateUserInfo and, on success,
 * changes only that view on screen. The avatar flow goes from showImageSelected to TakePhoto's
 * pick or capture with crop, then takeSuccess, didUpload and didCommitAvator. TakePhoto only works
 * if this activity forwards saved state, activity results and permission results to it, and keeps
 * invokeParam while a permission request is pending.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.fensania.bianjie.pojo.UserInfoPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import java.io.File
import java.lang.reflect.Method
import java.util.HashMap

import kotlin.jvm.internal.Ref

import okhttp3.RequestBody

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.noButton
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.yesButton
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * Implements TakePhoto's result listener and permission InvokeListener, so the picker reports back
 * through takeSuccess, takeFail and takeCancel, and every TakePhoto call is checked through invoke
 * first.
 */
@Suppress("UNCHECKED_CAST")
class UC_ProfileActivity : AppCompatActivity(),TakePhoto.TakeResultListener,InvokeListener {
    /**
     * Stays null until getTakePhoto first runs, so other code must go through that method and not
     * read the field directly.
     */
    private var takePhoto: TakePhoto? = null

    /**
     * Holds the last getHome response whose errcode was "200". getTitleByTag reads its hint text
     * from here, so while this is null (request failed or not yet answered) the edit dialogs have
     * an empty hint.
     */
    var t_userInfo: UserInfoPojo? = null

    /**
     * Set by invoke only when a permission check answers WAIT. onRequestPermissionsResult passes
     * it back to PermissionManager once the user has responded.
     */
    private var invokeParam: InvokeParam? = null

    /**
     * Filled by initComponent from the ids given in UC_ProfileActivityUI and null before that.
     * Every access uses ?., so a view that was not found is skipped without an error.
     */
    var avator: ImageView? = null
    var username: TextView? = null
    var wx: TextView? = null
    var qq: TextView? = null
    var phone: TextView? = null
    var sex: TextView? = null
    var company: TextView? = null
    var email: TextView? = null

    /**
     * setContentView has to come first because findViewById only finds views once the layout is
     * attached. initData comes after initComponent so its callback has views to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getTakePhoto().onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        UC_ProfileActivityUI().setContentView(this)

        initComponent()

        initData()
    }

    /**
     * Each id here must match an id assigned in createView. The layout creates EditText views,
     * which are TextViews, so the lookups succeed for both field types.
     */
    private fun initComponent() {
        avator = findViewById(R.id.cur_avator)
        username = findViewById(R.id.txt_username)
        wx = findViewById(R.id.txt_wx)
        qq = findViewById(R.id.txt_qq)
        phone = findViewById(R.id.txt_phone)
        sex = findViewById(R.id.txt_sex)
        company = findViewById(R.id.txt_company)
        email = findViewById(R.id.txt_email)
    }

    /**
     * With no stored user this returns before any request is made, and the fields keep neither
     * text nor hints.
     */
    private fun initData() {
        val uio = UserUtils.getInstance().userInfo
        if (uio == null)
            return

        // getSignMap builds the signed parameters for the "user" module's "getHome" action, keyed
        // by the user's unionid.
        val map = RequestUtils.getSignMap("user", "getHome",
                mapOf("unionid" to uio.unionid,
                        "mark" to "2")
        )
        // The first lambda gets the parsed response. The second gets a failure, as didUpload
        // shows. Here the failure and the third callback are empty, so network errors and
        // non-"200" codes leave the screen as it was, with no message.
        RequestUtils.request(
                RequestUtils.registerApiService(Api::class.java).getUserInfo(map),
                {
                    // Any errcode other than "200" is ignored. Only on success is the response
                    // kept for later dialog hints.
                    if (it.errcode == "200") {
                        t_userInfo = it
                        // The same default avatar is used as placeholder and error image, so a
                        // missing or unloadable head_img shows the default. GlideRoundTransform
                        // rounds the image.
                        Glide.with(this)
                                .load(it.data?.user_info?.head_img)
                                .placeholder(R.mipmap.ic_default_avator)
                                .error(R.mipmap.ic_default_avator)
                                .transform(GlideRoundTransform(this))
                                .into(avator)

                        // The same pattern repeats for every field: TextUtils.isEmpty treats null
                        // and "" alike and sets a prompt hint. It gives the compiler no smart
                        // cast, which is why the else branch still needs ?: "".
                        val userName = it.data?.user_info?.user_name
                        if (TextUtils.isEmpty(userName))
                            username?.hint = "点击填写昵称"
                        else
                            username?.text = userName ?: ""

                        val weixin = it.data?.user_info?.weixin
                        if (TextUtils.isEmpty(weixin))
                            wx?.hint = "点击填写微信号"
                        else
                            wx?.text = weixin ?: ""

                        val qqNum = it.data?.user_info?.qq
                        if (TextUtils.isEmpty(qqNum))
                            qq?.hint = "点击填写QQ号"
                        else
                            qq?.text = qqNum ?: ""

                        val phoneNum = it.data?.user_info?.phone
                        if (TextUtils.isEmpty(phoneNum))
                            phone?.hint = "点击填写手机号"
                        else
                            phone?.text = phoneNum ?: ""

                        // The stored code is turned into a label, not shown raw. For example "1"
                        // shows the male label, while "2" and any other unrecognised non-empty
                        // code both show the female label.
                        val userSex = it.data?.user_info?.sex
                        if (TextUtils.isEmpty(userSex))
                            sex?.hint = "点击选择性别"
                        else
                            sex?.text = when(userSex) {
                                "0" -> "未知"
                                "1" -> "男"
                                else -> "女"
                            }

                        val companyName = it.data?.user_info?.company
                        if (TextUtils.isEmpty(companyName))
                            company?.hint = "点击填写公司"
                        else
                            company?.text = companyName ?: ""

                        val emailAddr = it.data?.user_info?.email
                        if (TextUtils.isEmpty(emailAddr))
                            email?.hint = "点击填写邮箱"
                        else
                            email?.text = emailAddr ?: ""
                    }
                },
                {
                },
                {
                }
        )
    }

    /**
     * Created once, on first use. TakePhotoInvocationHandler wraps TakePhotoImpl so that each call
     * on the returned object first passes through this activity's invoke for a permission check.
     * The explicit cast turns the proxy back into the TakePhoto interface.
     */
    fun getTakePhoto(): TakePhoto {
        if (takePhoto == null) {
            takePhoto  = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        }
        return takePhoto as TakePhoto
    }
    /**
     * Lets TakePhoto store its pending pick or crop state in the bundle before the activity may be
     * recreated. Calling getTakePhoto here creates the instance if none exists yet.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        getTakePhoto().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Camera, gallery and crop screens all return here. TakePhoto matches the request code and,
     * when finished, calls takeSuccess, takeFail or takeCancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * PermissionManager turns the grant arrays into a permission type. handlePermissionsResult
     * then gets the call saved in invokeParam, together with this activity as the listener.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    /**
     * A null result or a missing compressPath ends the flow silently. compressPath is present
     * because showImageSelected enables compression before each pick.
     */
    override fun takeSuccess(result: TResult?) {
        result ?: return
        val filePath = result.image?.compressPath ?: return
        val map = HashMap<String, RequestBody> ()
        val file = File(filePath)
        // the part name carries the file name for the multipart upload
        map.put("file[]\"; filename=\"${file.name}",RequestUtils.toRequestBodyOfImage(file))
        // The multipart body has two parts: the image file and a text part named "sign" holding
        // RequestUtils.uploadSecret.
        map.put("sign",RequestUtils.toRequestBodyOfText(RequestUtils.uploadSecret))
        didUpload(map)
    }

    /**
     * Cancelling the picker changes nothing, and the old avatar stays.
     */
    override fun takeCancel() {
    }

    /**
     * Shows a fixed message followed by the library's text, which reads "null" when msg is null.
     */
    override fun takeFail(result: TResult?, msg: String?) {
        toast("图片格式裁剪错误,$msg")
    }

    /**
     * Called by the TakePhoto proxy before each operation. When the answer is WAIT, a system
     * permission request is pending and the call is kept in invokeParam for
     * onRequestPermissionsResult. Any other type is returned straight to the proxy.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type: PermissionManager.TPermissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam?.method as Method)
        if(PermissionManager.TPermissionType.WAIT == type){
            this.invokeParam = invokeParam
        }
        return type
    }

    /**
     * Posts the multipart map to uploadFile. On "200" it joins the returned paths into one
     * comma-separated string and saves it as the avatar. Otherwise it shows the server message.
     */
    private fun didUpload(map: Map<String, RequestBody>) {
        RequestUtils.request(
                this,
                RequestUtils.registerApiService(Api::class.java).uploadFile(map),
                {
                    if (it.errcode == "200") {
                        val sb = StringBuilder()
                        // Each path is written with a trailing comma. For example ["a.jpg",
                        // "b.jpg"] becomes "a.jpg,b.jpg," before the last comma is trimmed.
                        it.data?.succ?.withIndex()?.forEach {
                            sb.append("${it.value},")
                        }
                        // The guard matters because deleteCharAt(-1) on an empty builder would
                        // throw when the server returns no paths.
                        if (sb.isNotEmpty())
                            sb.deleteCharAt(sb.length - 1)

                        // This runs even when the joined string is empty, so an empty head_img can
                        // be saved.
                        didCommitAvator(sb.toString())
                    } else
                        toast(it.msg)
                },
                {
                    // Failures show a fixed network-error toast and log the throwable's message
                    // under the tag "a".
                    toast("网络加载异常！")
                    Log.e("a", "${it.localizedMessage}")
                },
                {
                }
        )
    }

    /**
     * Saves the uploaded path as the user's head_img. Only after the server accepts it does the
     * avatar view reload, from the same path string the upload returned.
     */
    private fun didCommitAvator(filePath: String) {
        val uio = UserUtils.getInstance().userInfo
        if (uio == null)
            return

        // Signed parameters for "updateUserInfo" carry just head_img and unionid, so other profile
        // fields are not sent.
        val map = RequestUtils.getSignMap(
                "user",
                "updateUserInfo",
                mapOf(
                        "head_img" to filePath,
                        "unionid" to uio.unionid
                )
        )

        RequestUtils.request(
                this,
                RequestUtils.registerApiService(Api::class.java).commitFeekBack(map),
                {
                    // The toast shows the server's message either way. On failure the old avatar
                    // stays on screen.
                    if (it.errcode == "200") {
                        toast(it.msg)
                        Glide.with(this)
                                .load(filePath)
                                .placeholder(R.mipmap.ic_default_avator)
                                .error(R.mipmap.ic_default_avator)
                                .transform(GlideRoundTransform(this))
                                .into(avator)
                    } else
                        toast(it.msg)
                },
                {
                    toast("网络加载异常！")
                    Log.e("a", "${it.localizedMessage}")
                },
                {
                }
        )
    }

    /**
     * 头像选择事件
     */
    fun showImageSelected() {
        // Compression is capped at 100 * 1024 = 102400 bytes and 960 pixels. It has to be enabled
        // before the pick, because takeSuccess only reads the compressed path.
        val compressConfig = CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(960).create()

        getTakePhoto().onEnableCompress(compressConfig, false)

        // The dialog has empty title and message strings and three actions: cancel, pick from the
        // gallery, and take a photo.
        val alertController = BGAAlertController(this, "", "", BGAAlertController.AlertControllerStyle.Alert)
        alertController.addAction(BGAAlertAction("取消", BGAAlertAction.AlertActionStyle.Cancel, BGAAlertAction.Delegate { }))
        alertController.addAction(BGAAlertAction("从相册选择", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                // Each tap names the output file after the current time in milliseconds inside the
                // app's imgCache folder, so earlier crops are not overwritten.
                val uri: Uri = Uri.fromFile(File("${(application as BJApplication).imgCache}/${System.currentTimeMillis()}.jpg"))
                // Aspect 1:1 forces a square crop, which fits the square avatar view.
                // setWithOwnCrop(true) selects TakePhoto's own cropper.
                val cropOptions: CropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
                getTakePhoto().onPickFromDocumentsWithCrop(uri, cropOptions)
            }
        }))
        // Same output naming and square crop as the gallery action, but the source is the camera.
        alertController.addAction(BGAAlertAction("从相机拍照", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                val uri: Uri = Uri.fromFile(File("${(application as BJApplication).imgCache}/${System.currentTimeMillis()}.jpg"))
                val cropOptions: CropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
                getTakePhoto().onPickFromCaptureWithCrop(uri, cropOptions)
            }
        }))
        alertController.show()
    }

    /**
     * 选择性别
     */
    fun selectSex() {
        // Each choice sends its code to update along with the sex view: male "1", female "2",
        // undisclosed "0". update then shows a label instead of the code.
        val alertController = BGAAlertController(this, "选择性别", "", BGAAlertController.AlertControllerStyle.Alert)
        alertController.addAction(BGAAlertAction("取消", BGAAlertAction.AlertActionStyle.Cancel, BGAAlertAction.Delegate { }))
        alertController.addAction(BGAAlertAction("男", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                update("sex","1",sex)
            }
        }))
        alertController.addAction(BGAAlertAction("女", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                update("sex","2",sex)
            }
        }))
        alertController.addAction(BGAAlertAction("保密", BGAAlertAction.AlertActionStyle.Default, object : BGAAlertAction.Delegate {
            override fun onClick() {
                update("sex","0",sex)
            }
        }))
        alertController.show()
    }

    /**
     * 根据参数名获取textView对象
     */
    fun getViewByTag(key: String): TextView? {
        // Maps a profile key to the view that displays it. "sex" is absent because selectSex
        // passes its view directly. An unknown key gives null, so update still posts but changes
        // no view.
        return when(key) {
            "user_name" -> username
            "weixin" -> wx
            "qq" -> qq
            "phone" -> phone
            "company" -> company
            "email" -> email
            else -> null
        }
    }

    /**
     * Gives the hint for the edit dialog: the value from the loaded profile, or a fill-in prompt
     * if it is empty. Before any profile has loaded, and for unknown keys, it returns "".
     */
    fun getTitleByTag(key: String): String {
        val uio = t_userInfo ?: return ""
        return when(key) {
            "user_name" -> {
                val v = uio.data?.user_info?.user_name ?: ""
                if (v.isEmpty())
                    "点击填写昵称"
                else
                    v
            }
            "weixin" -> {
                val v = uio.data?.user_info?.weixin ?: ""
                if (v.isEmpty())
                    "点击填写微信号"
                else
                    v
            }
            "qq" -> {
                val v = uio.data?.user_info?.qq ?: ""
                if (v.isEmpty())
                    "点击填写QQ号"
                else
                    v
            }
            "phone" -> {
                val v = uio.data?.user_info?.phone ?: ""
                if (v.isEmpty())
                    "点击填写手机号"
                else
                    v
            }
            "company" -> {
                val v = uio.data?.user_info?.company ?: ""
                if (v.isEmpty())
                    "点击填写公司"
                else
                    v
            }
            "email" -> {
                val v = uio.data?.user_info?.email ?: ""
                if (v.isEmpty())
                    "点击填写邮箱"
                else
                    v
            }
            else -> ""
        }
    }

    /**
     * Opens a dialog with a single EditText whose hint is the current value. Confirming sends
     * whatever was typed for this key, and the no button just closes the dialog.
     */
    fun updateInfo(key: String) {
        // A mutable holder is used because the EditText is created inside the customView lambda
        // but read later inside the yesButton lambda.
        val et: Ref.ObjectRef<EditText?> = Ref.ObjectRef()
        et.element = null
        alert {
            customView {
                et.element = editText {
                    hint = getTitleByTag(key)
                }
            }
            yesButton {
                // An empty entry sends "" and clears the field on the server. getViewByTag picks
                // the view to refresh on success.
                update(key, et.element?.text.toString(), getViewByTag(key))
            }
            noButton {
            }
        }.show()
    }

    /**
     * Posts a single key/value change together with unionid. On "200" it writes the value, or the
     * sex label, straight into the view without refetching. t_userInfo is left as loaded, so later
     * dialog hints still come from the first load.
     */
    fun update(key: String, value: String, view: TextView?) {
        val uio = UserUtils.getInstance().userInfo
        if (uio == null)
            return

        val map = RequestUtils.getSignMap(
                "user",
                "updateUserInfo",
                mapOf(
                        "unionid" to uio.unionid,
                        key to value
                )
        )

        RequestUtils.request(
                RequestUtils.registerApiService(Api::class.java).getUserInfo(map),
                {
                    if (it.errcode == "200") {
                        // sex is stored as a code: 0 unknown, 1 male, otherwise female
                        if (key == "sex")
                            view?.text = when(value) {
                            "0" -> "未知"
                            "1" -> "男"
                            else -> "女"
                        }
                        else
                            view?.text = value
                        // Shows the server's message after the view has been updated.
                        toast(it.msg)
                    } else
                        toast(it.msg)
                },
                {
                    toast("网络加载异常！")
                },
                {
                }
        )
    }

    /**
     * Builds the whole screen in code. The ids assigned here are the ones initComponent looks up.
     * Sizes go through UIUtils.getWR1080P, and text sizes come from UIUtils.getTextSizePX in
     * pixels, which px2sp converts because textSize takes sp.
     */
    class UC_ProfileActivityUI: AnkoComponent<UC_ProfileActivity> {
        override fun createView(ui: AnkoContext<UC_ProfileActivity>) = with(ui) {
            nestedScrollView {
                // Turns off the overscroll glow and stretch at the ends of the scroll view.
                overScrollMode = View.OVER_SCROLL_NEVER

                verticalLayout {
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL

                        leftPadding = UIUtils.getWR1080P(ctx,57)
                        topPadding = UIUtils.getWR1080P(ctx,27)
                        imageView {
                            imageResource = R.mipmap.ic_back
                            // The back icon ends the activity through the owner, which is the
                            // UC_ProfileActivity this component is attached to.
                            onClick {
                                ui.owner.finish()
                            }
                        }
                    }.lparams(matchParent, wrapContent) {

                    }

                    textView("个人中心") {
                        textColor = Color.BLACK
                        textSize = px2sp(UIUtils.getTextSizePX(ctx,72))
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = UIUtils.getWR1080P(ctx,63)
                        topMargin = UIUtils.getWR1080P(ctx,72)
                    }

                    verticalLayout {
                        // Each card uses the same white rectangle with a 10dp corner radius as its
                        // background.
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL

                            leftPadding = UIUtils.getWR1080P(ctx,31)
                            topPadding = UIUtils.getWR1080P(ctx,57)
                            bottomPadding = UIUtils.getWR1080P(ctx,40)
                            rightPadding = UIUtils.getWR1080P(ctx,73)

                            // The square avatar view's id is what initComponent uses. Tapping it
                            // starts the pick-and-upload flow.
                            imageView {
                                id = R.id.cur_avator
                                onClick {
                                    ui.owner.showImageSelected()
                                }
                            }.lparams(UIUtils.getWR1080P(ctx,243),UIUtils.getWR1080P(ctx,243)) {

                            }

                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL

                                textView("昵称") {
                                    textColor = Color.parseColor("#333333")
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx,62))
                                }
                                // The field is not focusable, so a tap runs onClick instead of
                                // opening the keyboard, and editing happens in the updateInfo
                                // dialog. A null background makes it look like plain text.
                                editText {
                                    id = R.id.txt_username
                                    isFocusable = false
                                    setPadding(0,0,0,0)
                                    textColor = Color.parseColor("#333333")
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx,44))
                                    hintTextColor = Color.parseColor("#999999")
                                    background = null
                                    onClick {
                                        ui.owner.updateInfo("user_name")
                                    }
                                }.lparams(0, wrapContent) {
                                    // Width 0 with weight 1 lets the field take all the row space
                                    // left after the label.
                                    weight = 1f
                                    leftMargin = dip(5)
                                }
                            }.lparams(matchParent, wrapContent) {
                                leftMargin = UIUtils.getWR1080P(ctx,34)
                            }
                        }.lparams(matchParent, wrapContent)

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL

                            leftPadding = UIUtils.getWR1080P(ctx,47)
                            rightPadding = UIUtils.getWR1080P(ctx,47)
                            bottomPadding = UIUtils.getWR1080P(ctx,20)

                            textView("微信") {
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                            }
                            editText {
                                id = R.id.txt_wx
                                isFocusable = false
                                setPadding(0,0,0,0)
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                hintTextColor = Color.parseColor("#999999")
                                background = null
                                onClick {
                                    ui.owner.updateInfo("weixin")
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                leftMargin = dip(5)
                            }
                            // The leading spaces in the label separate it from the WeChat field in
                            // the same row.
                            textView("  QQ") {
                                setPadding(0,0,0,0)
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                            }
                            editText {
                                id = R.id.txt_qq
                                isFocusable = false
                                setPadding(0,0,0,0)
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                hintTextColor = Color.parseColor("#999999")
                                background = null
                                onClick {
                                    ui.owner.updateInfo("qq")
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                leftMargin = dip(5)
                            }
                        }

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL

                            leftPadding = UIUtils.getWR1080P(ctx,47)
                            rightPadding = UIUtils.getWR1080P(ctx,47)
                            bottomPadding = UIUtils.getWR1080P(ctx,20)

                            textView("手机") {
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                            }
                            editText {
                                id = R.id.txt_phone
                                isFocusable = false
                                setPadding(0,0,0,0)
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                hintTextColor = Color.parseColor("#999999")
                                background = null
                                onClick {
                                    ui.owner.updateInfo("phone")
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                leftMargin = dip(5)
                            }
                            textView("性别") {
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                            }
                            // The sex field opens the fixed choice dialog in selectSex, not the
                            // free-text updateInfo dialog.
                            editText {
                                id = R.id.txt_sex
                                isFocusable = false
                                setPadding(0,0,0,0)
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                hintTextColor = Color.parseColor("#999999")
                                background = null
                                onClick {
                                    ui.owner.selectSex()
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                leftMargin = dip(5)
                            }
                        }

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL

                            leftPadding = UIUtils.getWR1080P(ctx,47)
                            rightPadding = UIUtils.getWR1080P(ctx,47)
                            bottomPadding = UIUtils.getWR1080P(ctx,20)

                            // Company and email are stacked in a weighted column. Their fields use
                            // wrapContent width, not weight, so they only take the width of their
                            // text.
                            verticalLayout {

                                linearLayout {
                                    orientation = LinearLayout.HORIZONTAL

                                    bottomPadding = UIUtils.getWR1080P(ctx,20)

                                    textView("公司") {
                                        textColor = Color.parseColor("#333333")
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                    }
                                    editText {
                                        id = R.id.txt_company
                                        isFocusable = false
                                        setPadding(0,0,0,0)
                                        textColor = Color.parseColor("#333333")
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                        hintTextColor = Color.parseColor("#999999")
                                        background = null
                                        onClick {
                                            ui.owner.updateInfo("company")
                                        }
                                    }.lparams(wrapContent, wrapContent) {
                                        leftMargin = dip(5)
                                    }
                                }

                                linearLayout {
                                    orientation = LinearLayout.HORIZONTAL

                                    textView("邮箱") {
                                        textColor = Color.parseColor("#333333")
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                    }
                                    editText {
                                        id = R.id.txt_email
                                        isFocusable = false
                                        setPadding(0,0,0,0)
                                        textColor = Color.parseColor("#333333")
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx,43))
                                        hintTextColor = Color.parseColor("#999999")
                                        background = null
                                        onClick {
                                            ui.owner.updateInfo("email")
                                        }
                                    }.lparams(wrapContent, wrapContent) {
                                        leftMargin = dip(5)
                                    }
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                            }
                        }.lparams(matchParent, wrapContent)

                    }.lparams(matchParent, wrapContent) {
                        topMargin =  UIUtils.getWR1080P(ctx,49)
                        rightMargin =  UIUtils.getWR1080P(ctx,56)
                        leftMargin =  UIUtils.getWR1080P(ctx,56)
                    }

                    // The whole QR-code row is clickable and opens UC_QRCodeActivity. The inner
                    // column's weight pushes the right-hand image to the edge.
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL

                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = UIUtils.getWR1080P(ctx,32)
                        topPadding = UIUtils.getWR1080P(ctx,46)
                        bottomPadding = UIUtils.getWR1080P(ctx,45)
                        rightPadding = UIUtils.getWR1080P(ctx,35)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            startActivity<UC_QRCodeActivity>()
                        }

                        imageView {
                            imageResource = R.mipmap.ic_profile_qrcode
                        }
                        verticalLayout {
                            textView {
                                text = "个人二维码设置"
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,44))
                            }
                        }.lparams(0, wrapContent) {
                            leftMargin = UIUtils.getWR1080P(ctx,34)
                            weight = 1f
                        }
                        imageView {
                            imageResource = R.mipmap.ic_profile_add
                        }.lparams(UIUtils.getWR1080P(ctx,197),UIUtils.getWR1080P(ctx,69))
                    }.lparams(matchParent, wrapContent) {
                        topMargin = UIUtils.getWR1080P(ctx,55)
                        rightMargin = UIUtils.getWR1080P(ctx, 56)
                        leftMargin = UIUtils.getWR1080P(ctx, 56)
                    }

                    // Same card layout as the QR-code row. Tapping opens UC_AdsSettingActivity.
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL

                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = UIUtils.getWR1080P(ctx,32)
                        topPadding = UIUtils.getWR1080P(ctx,46)
                        bottomPadding = UIUtils.getWR1080P(ctx,45)
                        rightPadding = UIUtils.getWR1080P(ctx,35)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            UCProfileStartAdsSettingAction(ui)(this, it!!)
                        }
                        imageView {
                            imageResource = R.mipmap.ic_profile_ads
                        }
                        verticalLayout {
                            textView {
                                text = "SVIP广告图设置"
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,44))
                            }
                        }.lparams(0, wrapContent) {
                            leftMargin = UIUtils.getWR1080P(ctx,34)
                            weight = 1f
                        }
                        imageView {
                            imageResource = R.mipmap.ic_profile_set
                        }.lparams(UIUtils.getWR1080P(ctx,197),UIUtils.getWR1080P(ctx,69))
                    }.lparams(matchParent, wrapContent) {
                        topMargin = UIUtils.getWR1080P(ctx,55)
                        rightMargin = UIUtils.getWR1080P(ctx,56)
                        leftMargin = UIUtils.getWR1080P(ctx,56)
                    }

                    // Same card layout again, opening UC_UpdatePwdActivity. As the last card it also
                    // gets a bottom margin so it does not touch the end of the scroll area.
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL

                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = UIUtils.getWR1080P(ctx,32)
                        topPadding = UIUtils.getWR1080P(ctx,46)
                        bottomPadding = UIUtils.getWR1080P(ctx,45)
                        rightPadding = UIUtils.getWR1080P(ctx,35)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            UCProfileStartUpdatePwdAction(ui)(this, it!!)
                        }
                        imageView {
                            imageResource = R.mipmap.ic_profile_pwd
                        }
                        verticalLayout {
                            textView {
                                text = "修改登录密码"
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,44))
                            }
                        }.lparams(0, wrapContent) {
                            leftMargin = UIUtils.getWR1080P(ctx,34)
                            weight = 1f
                        }
                        imageView {
                            imageResource = R.mipmap.ic_profile_update
                        }.lparams(UIUtils.getWR1080P(ctx,197),UIUtils.getWR1080P(ctx,69))
                    }.lparams(matchParent, wrapContent) {
                        topMargin =  UIUtils.getWR1080P(ctx,55)
                        rightMargin =  UIUtils.getWR1080P(ctx,56)
                        leftMargin =  UIUtils.getWR1080P(ctx,56)
                        bottomMargin = UIUtils.getWR1080P(ctx,30)
                    }
                }
            }
        }
    }

}
