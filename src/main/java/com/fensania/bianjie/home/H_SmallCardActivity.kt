/*
 * Shows a user's small card screen, with a header, profile fields, three editable text sections
 * and a QR image, and lets the user edit those sections and share a link to the card. The nested
 * Anko component builds the screen in code. onCreate builds the layout, finds the three editors by
 * id and creates the share popup, while onResume loads the logged-in user's home data into the
 * views and keeps the reply in userInfo for the share title, thumbnail and description. Icons in
 * the layout call back into the activity through owner, and the popup's buttons lead to toShare,
 * where QQ first passes through a runtime storage permission request. Each edit is sent as a
 * single field by update, which closes editing only when the server reports success.
 */
package com.fensania.bianjie.home

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.EditText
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
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fensania.bianjie.R
import com.fensania.bianjie.component.uploader.UmShareUI
import com.fensania.bianjie.pojo.UserInfoPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import kotlin.collections.mapOf

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class H_SmallCardActivity : AppCompatActivity() {
    /**
     * The three editors are found in onCreate by the ids that H_SmallCardActivityUI assigns. They
     * stay null until then, so every use goes through a safe call.
     */
    var youshiET: EditText? = null
    var ziyuan: EditText? = null
    var profileET: EditText? = null
    /**
     * Created once in initPopupWindow and shown by smallCardShare. The copy handler and toShare
     * dismiss it after they act.
     */
    var sharePW: PopupWindow? = null
    /**
     * The last getHome reply whose errcode was "200". It is never cleared. toShare reads its name,
     * avatar and profile and falls back to fixed values while it is still null, for example when a
     * share starts before the first reply arrives.
     */
    var userInfo: UserInfoPojo? = null

    /**
     * User data is not loaded here. onResume loads it, so the data also reloads each time the
     * screen comes back to the front.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view tree must exist before the findViewById calls below, because the ids only exist
        // on views created by H_SmallCardActivityUI.
        H_SmallCardActivityUI().setContentView(this)
        youshiET = findViewById(R.id.youshiET)
        ziyuan = findViewById(R.id.ziyuan)
        profileET = findViewById(R.id.profileET)
        initPopupWindow()
    }

    /**
     * Wraps the UmShareUI view in a RelativeLayout and makes that the content of a popup that is
     * full width and as tall as its content. Clicks are wired before the popup exists, which works
     * because the handlers read sharePW only when tapped.
     */
    private fun initPopupWindow() {
        val rl = RelativeLayout(this)
        val view = UmShareUI().createView(AnkoContext.create(this, rl))
        initClick(view)
        rl.addView(view)
        sharePW = PopupWindow(rl, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Focusable and outside-touchable together let a tap outside the popup or the back key
        // close it. On older platform versions, outside touches close a PopupWindow only when it
        // has a background drawable, which is why a transparent ColorDrawable is set.
        sharePW?.isFocusable = true
        sharePW?.isOutsideTouchable = true
        sharePW?.setBackgroundDrawable(ColorDrawable(0))
    }

    /**
     * Finds the popup's buttons by fixed numeric ids inside the view that UmShareUI builds. Each
     * id must match one assigned there, because findViewById returns null for an unknown id and
     * the call on it would throw. Four handlers call toShare directly, one goes through
     * requestPermission, and the last copies the link.
     */
    private fun initClick(view: View) {
        view.findViewById<View>(2368592).onClick { toShare(SHARE_MEDIA.WEIXIN) }
        view.findViewById<View>(2368593).onClick { toShare(SHARE_MEDIA.WEIXIN_CIRCLE) }
        view.findViewById<View>(2368594).onClick { toShare(SHARE_MEDIA.SINA) }
        //QQ分享前先申请读写权限
        view.findViewById<View>(2368595).onClick { requestPermission() }
        view.findViewById<View>(2368596).onClick { toShare(SHARE_MEDIA.QZONE) }
        // Copying needs a logged-in user; otherwise the tap does nothing and the popup stays open.
        // The copied text is the same profile URL that is given to UMWeb.
        view.findViewById<View>(2368597).onClick {
            // Reads the login from UserUtils rather than from userInfo, so copying works even
            // before the getHome reply has arrived.
            val uio = UserUtils.instance.userInfo
            if (uio != null) {
                // Setting text replaces whatever is on the clipboard with this plain-text link,
                // built from the user's user_id.
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = "http://smallcard.example/index/article/personal/profile_id/${uio.user_id}.html"
                Toast.makeText(this@H_SmallCardActivity, "复制链接成功！", Toast.LENGTH_SHORT).show()
                // The elvis treats a null popup as not showing, so dismiss runs only on a popup
                // that exists and is visible.
                if (sharePW?.isShowing ?: false)
                    sharePW?.dismiss()
            }
        }
    }

    /**
     * On API levels below 23 the QQ share starts at once; from 23 up, it begins only in
     * onRequestPermissionsResult.
     */
    private fun requestPermission() {
        // Both storage permissions are requested together under request code 123.
        // onRequestPermissionsResult matches that code to know that this request, and so a QQ
        // share, is what is being answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var mPermissionList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(this, mPermissionList, 123)
        } else {
            toShare(SHARE_MEDIA.QQ)
        }
    }

    /**
     * The QQ share runs only when the result array is non-empty and every entry is granted. If the
     * user grants write but denies read, grantResults holds one denial, so all() is false and the
     * toast appears instead. An empty array, which the platform delivers when the request is
     * interrupted, also ends in the toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            123 -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                toShare(SHARE_MEDIA.QQ)
            } else {
                Toast.makeText(this, "授权读取/写入文件失败,无法进行分享!", Toast.LENGTH_SHORT).show()
            }
            else -> requestPermission()
        }
    }

    /**
     * Does nothing without a logged-in user in UserUtils, and the popup then stays open. The
     * shared link is the same profile page the copy handler puts on the clipboard, keyed by
     * user_id. The title comes from userInfo and falls back to a fixed text while no getHome reply
     * has been stored.
     */
    fun toShare(media: SHARE_MEDIA) {
        val uio = UserUtils.instance.userInfo
        if (uio != null) {
            val web = UMWeb("http://smallcard.example/index/article/personal/profile_id/${uio.user_id}.html")
            web.setTitle(userInfo?.data?.user_info?.user_name ?: "个人简介")//标题
            // The share waits for the avatar bitmap, and goes without a thumbnail when there is
            // none. The popup is dismissed in the same callback, after the share call.
            Glide.with(this).load(userInfo?.data?.user_info?.head_img).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    // The thumbnail is attached only when a bitmap arrived. On the failure path
                    // resource is null, so the card is shared without a thumb.
                    if (resource != null) web.setThumb(UMImage(this@H_SmallCardActivity, resource))  //缩略图
                    // The description is set inside the callback, so it reads userInfo as it
                    // stands when the image finishes loading, not when the share was tapped.
                    web.setDescription(userInfo?.data?.user_info?.profile ?: "")//描述
                    ShareAction(this@H_SmallCardActivity).withMedia(web).setPlatform(media).share()
                    if (sharePW?.isShowing ?: false)
                        sharePW?.dismiss()
                }

                // Calls the success path with null arguments, so failure leads to exactly the
                // share that a missing image would produce.
                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) = onResourceReady(null, null)
            })
        }

    }

    /**
     * Passes every activity result on to UMShareAPI, which handles the results of the third-party
     * share screens it opened from this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends a getHome request through RequestUtils, signed over the unionid and mark "2". Only a
     * reply with errcode "200" is stored and shown. Each null field becomes an empty string, so a
     * missing value clears its view. Because onResume calls this on every return, a reply also
     * overwrites any text typed but not yet saved in an editor that is open.
     */
    private fun didGetUserInfo(uid: String) {
        val map = RequestUtils.getSignMap("user", "getHome", mapOf("unionid" to uid, "mark" to "2"))
        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getUserInfo(map), {
            if (it.errcode == "200") {
                userInfo = it
                // The avatar shows the launcher icon while loading and on error, and
                // GlideRoundTransform shapes the loaded image.
                Glide.with(this).load(it.data?.user_info?.head_img).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).transform(GlideRoundTransform(this)).into(findViewById<ImageView>(R.id.wechatIV))
                findViewById<TextView>(R.id.nicknameTV).text = it.data?.user_info?.user_name ?: ""
                findViewById<TextView>(R.id.wechatTV).text = it.data?.user_info?.weixin ?: ""
                findViewById<TextView>(R.id.phoneTV).text = it.data?.user_info?.phone ?: ""
                findViewById<TextView>(R.id.qqTV).text = it.data?.user_info?.qq ?: ""
                findViewById<TextView>(R.id.emailTV).text = it.data?.user_info?.email ?: ""
                youshiET?.setText(it.data?.user_info?.resoure_advantage ?: "")
                ziyuan?.setText(it.data?.user_info?.needs_information ?: "")
                profileET?.setText(it.data?.user_info?.profile ?: "")

                // qrIV is captured once here and used later by the bitmap callback, which runs
                // after this block has returned.
                var qrIV: ImageView = findViewById(R.id.qrIV)
                val url = it.data?.user_info?.upload_ads_img ?: ""
                // SimpleTarget's base class ignores failures, and this target overrides only
                // onResourceReady, so a failed load leaves qrIV showing its previous bitmap.
                val simpleTarge = object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        qrIV.setImageBitmap(resource)
                    }
                }
                // A missing or empty upload_ads_img shows the bundled ic_qrcode_upload image. Any
                // other value is loaded as the QR picture.
                if (url.isEmpty()) {
                    Glide.with(this).load(R.mipmap.ic_qrcode_upload).asBitmap().into(simpleTarge)
                } else {
                    Glide.with(this).load(it.data?.user_info?.upload_ads_img).asBitmap().into(simpleTarge)
                }
            }
        }, {}, {})//错误回调

    }

    /**
     * Reloads on every resume while a user is logged in. Without a login, the views keep whatever
     * they already show, which is empty on the first open.
     */
    override fun onResume() {
        super.onResume()
        val uio = UserUtils.instance.userInfo
        if (uio != null) {
            didGetUserInfo(uio.unionid)
        }
    }

    /**
     * Called from the share icon in the header. The popup sits at the bottom of the window's decor
     * view, raised on the y axis by UIUtils.getWR1080P(this, 50).
     */
    internal fun smallCardShare() {
        sharePW?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, UIUtils.getWR1080P(this, 50))
    }

    /**
     * The getter calls getStateListDrawable again on every read, pairing a not-selected state set
     * and a selected state set with the edit and complete icons. The isSelected toggling in the
     * edit methods picks which icon is shown.
     */
    val editStatusDraw: StateListDrawable
        get() = UIUtils.getStateListDrawable(intArrayOf(-android.R.attr.state_selected), intArrayOf(android.R.attr.state_selected), resources.getDrawable(R.mipmap.ic_smallcard_edit), resources.getDrawable(R.mipmap.ic_smallcard_complete))

    /**
     * A two-tap toggle driven by the icon's selected flag. The first tap marks the icon selected
     * and opens the editor, and the second tap submits. An empty editor shows a toast and stays
     * open, while text made only of spaces counts as non-empty and is sent. The value is saved
     * under needs_information.
     */
    internal fun editZiyuan(view: ImageView) {
        if (!view.isSelected) {
            view.isSelected = true
            ziyuan?.isEnabled = true
            ziyuan?.requestFocus()
            // Puts the cursor after the last character, so for the text "abc" the selection is at
            // 3.
            ziyuan?.setSelection(ziyuan?.text?.toString()?.length as Int)
        } else {
            val value = ziyuan?.text?.toString()?:""
            if (value.isEmpty()) {
                Toast.makeText(this, "请输入您的资源!", Toast.LENGTH_SHORT).show()
            } else {
                update("needs_information", value, view, ziyuan)
            }
        }
    }

    /**
     * Follows the same two-tap pattern as editZiyuan, but for the profile editor, and saves under
     * the key "profile".
     */
    internal fun editProfile(view: ImageView) {
        if (!view.isSelected) {
            view.isSelected = true
            profileET?.isEnabled = true
            profileET?.requestFocus()
            profileET?.setSelection(profileET?.text?.toString()?.length as Int)
        } else {
            val value = profileET?.text?.toString()?:""
            if (value.isEmpty()) {
                Toast.makeText(this, "请输入您的个人简介!", Toast.LENGTH_SHORT).show()
            } else {
                update("profile", value, view, profileET)
            }
        }
    }

    /**
     * Follows the same two-tap pattern, saving under "resoure_advantage". The key must stay
     * spelled exactly as didGetUserInfo reads it back.
     */
    internal fun editYoushi(view: ImageView) {
        if (!view.isSelected) {
            view.isSelected = true
            youshiET?.isEnabled = true
            youshiET?.requestFocus()
            youshiET?.setSelection(youshiET?.text?.toString()?.length as Int)
          } else {
            val value = youshiET?.text?.toString()?:""
            if (value.isEmpty()) {
                Toast.makeText(this, "请输入您的优势!", Toast.LENGTH_SHORT).show()
            } else {
                update("resoure_advantage", value, view, youshiET)
            }
        }
    }

    /**
     * `key` must be one of the server field names read back in didGetUserInfo. Only errcode "200"
     * clears the icon's selection and disables the editor. Any other reply shows its msg and
     * leaves editing open so the user can retry. Transport errors show a message and also leave it
     * open.
     */
    private fun update(key: String, value: String, view: View, edit: EditText?) {
        // Without a login nothing is sent. The icon then stays selected and the editor stays
        // enabled.
        val uio = UserUtils.instance.userInfo
        if (uio != null) {
            // The signed map holds the unionid plus only the one edited key, so each request
            // updates a single field through the getUserInfo call with the "updateUserInfo"
            // action.
            val map = RequestUtils.getSignMap("user", "updateUserInfo", mapOf("unionid" to uio.unionid, key to value))
            RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getUserInfo(map), {
                if (it.errcode == "200") {
                    view.isSelected = false
                    edit?.isEnabled = false
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                }
            }, { Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show() }, {})//错误回调
        }
    }

    /**
     * Builds the whole screen in code: a header row, a title with the avatar, and a scroll area
     * holding the info card, three sections that each have a header with an edit icon above a
     * disabled editor, and the QR image. The ids set here are what the activity's findViewById
     * calls depend on, so renaming one breaks onCreate or didGetUserInfo. Clicks reach the
     * activity through ui.owner.
     */
    class H_SmallCardActivityUI : AnkoComponent<H_SmallCardActivity> {
        override fun createView(ui: AnkoContext<H_SmallCardActivity>): View {
            with(ui) {
                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx, 57)
                        topPadding = UIUtils.getWR1080P(ctx, 27)
                        rightPadding = UIUtils.getWR1080P(ctx, 57)
                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            // Closes the screen.
                            onClick { owner.finish() }
                            imageResource = R.mipmap.ic_back
                        }
                        // A zero-width view with weight 1 takes up the free space, pushing the
                        // share icon to the right end of the row.
                        view().lparams {
                            height = 1
                            width = 0
                            weight = 1f
                        }
                        imageView {
                            imageResource = R.mipmap.ic_share
                            onClick { owner.smallCardShare() }
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ctx, 63)
                        rightPadding = UIUtils.getWR1080P(ctx, 63)
                        topPadding = UIUtils.getWR1080P(ctx, 73)
                        gravity = Gravity.CENTER_VERTICAL
                        textView {
                            textColor = 0xff000000.toInt()
                            text = "微名片"
                            // Anko's px2sp converts the size from getTextSizePX into sp, because
                            // the textSize setter takes sp.
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                        }.lparams {
                            width = 0
                            height = wrapContent
                            weight = 1f
                        }
                        imageView {
                            id = R.id.wechatIV
                        }.lparams(UIUtils.getWR1080P(ctx, 160), UIUtils.getWR1080P(ctx, 160))
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                    nestedScrollView {
                        // Turns off the over-scroll glow at the ends of the scroll area.
                        overScrollMode = View.OVER_SCROLL_NEVER
                        verticalLayout {
                            //资料卡片
                            verticalLayout {
                                // Each card and editor builds its own GradientDrawable, a white
                                // rectangle with 5dp corners, so no background instance is shared
                                // between views.
                                val dr = GradientDrawable()
                                dr.shape = GradientDrawable.RECTANGLE
                                dr.setColor(0xffffffff.toInt())
                                dr.cornerRadius = dip(5).toFloat()
                                backgroundDrawable = dr
                                linearLayout {
                                    orientation = LinearLayout.HORIZONTAL
                                    leftPadding = UIUtils.getWR1080P(ctx, 51)
                                    rightPadding = UIUtils.getWR1080P(ctx, 51)
                                    topPadding = UIUtils.getWR1080P(ctx, 76)
                                    textView {
                                        text = "昵称"
                                        textColor = 0xff333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                        padding = 0
                                    }
                                    textView {
                                        leftPadding = UIUtils.getWR1080P(ctx, 40)
                                        id = R.id.nicknameTV
                                        textColor = 0xff999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }.lparams {
                                        width = 0
                                        weight = 1f
                                        height = wrapContent
                                    }
                                    textView {
                                        padding = 0
                                        text = "微信"
                                        textColor = 0xff333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }
                                    textView {
                                        leftPadding = UIUtils.getWR1080P(ctx, 40)
                                        id = R.id.wechatTV
                                        textColor = 0xff999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }.lparams {
                                        width = 0
                                        weight = 1f
                                        height = wrapContent
                                    }
                                }.lparams {
                                    width = matchParent
                                    height = wrapContent
                                }
                                linearLayout {
                                    orientation = LinearLayout.HORIZONTAL
                                    leftPadding = UIUtils.getWR1080P(ctx, 51)
                                    rightPadding = UIUtils.getWR1080P(ctx, 51)
                                    topPadding = UIUtils.getWR1080P(ctx, 76)
                                    textView {
                                        text = "手机"
                                        textColor = 0xff333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }
                                    textView {
                                        leftPadding = UIUtils.getWR1080P(ctx, 40)
                                        id = R.id.phoneTV
                                        textColor = 0xff999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }.lparams {
                                        width = 0
                                        weight = 1f
                                        height = wrapContent
                                    }
                                    textView {
                                        text = "QQ"
                                        textColor = 0xff333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }
                                    textView {
                                        leftPadding = UIUtils.getWR1080P(ctx, 40)
                                        id = R.id.qqTV
                                        textColor = 0xff999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }.lparams {
                                        width = 0
                                        weight = 1f
                                        height = wrapContent
                                    }
                                }
                                // The email row holds a single label and value pair, so its value
                                // wraps its content instead of sharing the width by weight like
                                // the two-pair rows above.
                                linearLayout {
                                    topPadding = UIUtils.getWR1080P(ctx, 76)
                                    bottomPadding = UIUtils.getWR1080P(ctx, 76)
                                    leftPadding = UIUtils.getWR1080P(ctx, 51)
                                    orientation = LinearLayout.HORIZONTAL
                                    textView {
                                        text = "邮箱"
                                        textColor = 0xff333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }
                                    textView {
                                        leftPadding = UIUtils.getWR1080P(ctx, 40)
                                        id = R.id.emailTV
                                        textColor = 0xff999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                                    }.lparams {
                                        width = wrapContent
                                        height = wrapContent
                                    }
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                topMargin = UIUtils.getWR1080P(ctx, 49)
                                rightMargin = UIUtils.getWR1080P(ctx, 56)
                                leftMargin = UIUtils.getWR1080P(ctx, 56)
                            }
                            //个人简介
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                textView {
                                    text = "个人简介"
                                    textColor = 0xff000000.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                                }.lparams {
                                    width = 0
                                    weight = 1f
                                    height = wrapContent
                                }
                                imageView {
                                    onClick { owner.editProfile(this@imageView) }
                                    // Each icon gets its background from owner.editStatusDraw and
                                    // starts unselected, so the edit methods see isSelected false
                                    // on the first tap and open their editor.
                                    backgroundDrawable = owner.editStatusDraw
                                    isSelected = false
                                }.lparams {
                                    width = wrapContent
                                    height = wrapContent
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                topMargin = UIUtils.getWR1080P(ctx, 20)
                                leftMargin = UIUtils.getWR1080P(ctx, 63)
                                rightMargin = UIUtils.getWR1080P(ctx, 63)
                            }
                            editText {
                                leftPadding = UIUtils.getWR1080P(ctx, 38)
                                rightPadding = UIUtils.getWR1080P(ctx, 38)
                                topPadding = UIUtils.getWR1080P(ctx, 28)
                                bottomPadding = UIUtils.getWR1080P(ctx, 28)
                                val dr = GradientDrawable()
                                dr.shape = GradientDrawable.RECTANGLE
                                dr.setColor(0xffffffff.toInt())
                                dr.cornerRadius = dip(5).toFloat()
                                backgroundDrawable = dr
                                // Seven lines set the editor's height, and top gravity keeps short
                                // text at the top of that box.
                                lines = 7
                                id = R.id.profileET
                                // The editors start read-only. Only the edit methods enable them,
                                // and only a successful update disables them again.
                                isEnabled = false
                                gravity = Gravity.TOP
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                            }.lparams {
                                width = matchParent
                                leftMargin = UIUtils.getWR1080P(ctx, 51)
                                rightMargin = UIUtils.getWR1080P(ctx, 51)
                                topMargin = UIUtils.getWR1080P(ctx, 20)
                                bottomMargin = UIUtils.getWR1080P(ctx, 20)
                            }
                            //我的优势
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                textView {
                                    text = "我的优势"
                                    textColor = 0xff000000.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                                }.lparams {
                                    width = 0
                                    weight = 1f
                                    height = wrapContent
                                }
                                imageView {
                                    onClick { owner.editYoushi(this@imageView) }
                                    backgroundDrawable = owner.editStatusDraw
                                    isSelected = false
                                }.lparams {
                                    width = wrapContent
                                    height = wrapContent
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                topMargin = UIUtils.getWR1080P(ctx, 20)
                                leftMargin = UIUtils.getWR1080P(ctx, 63)
                                rightMargin = UIUtils.getWR1080P(ctx, 63)
                            }
                            editText {
                                leftPadding = UIUtils.getWR1080P(ctx, 38)
                                rightPadding = UIUtils.getWR1080P(ctx, 38)
                                topPadding = UIUtils.getWR1080P(ctx, 28)
                                bottomPadding = UIUtils.getWR1080P(ctx, 28)
                                val dr = GradientDrawable()
                                dr.shape = GradientDrawable.RECTANGLE
                                dr.setColor(0xffffffff.toInt())
                                dr.cornerRadius = dip(5).toFloat()
                                backgroundDrawable = dr
                                lines = 7
                                id = R.id.youshiET
                                isEnabled = false
                                gravity = Gravity.TOP
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                            }.lparams {
                                width = matchParent
                                leftMargin = UIUtils.getWR1080P(ctx, 51)
                                rightMargin = UIUtils.getWR1080P(ctx, 51)
                                topMargin = UIUtils.getWR1080P(ctx, 20)
                                bottomMargin = UIUtils.getWR1080P(ctx, 20)
                            }
                            //我需要的资源
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                textView {
                                    text = "我需要的资源"
                                    textColor = 0xff000000.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                                }.lparams {
                                    width = 0
                                    weight = 1f
                                    height = wrapContent
                                }
                                imageView {
                                    onClick { owner.editZiyuan(this@imageView) }
                                    backgroundDrawable = owner.editStatusDraw
                                    isSelected = false
                                }.lparams {
                                    width = wrapContent
                                    height = wrapContent
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                topMargin = UIUtils.getWR1080P(ctx, 20)
                                leftMargin = UIUtils.getWR1080P(ctx, 63)
                                rightMargin = UIUtils.getWR1080P(ctx, 63)
                            }
                            editText {
                                leftPadding = UIUtils.getWR1080P(ctx, 38)
                                rightPadding = UIUtils.getWR1080P(ctx, 38)
                                topPadding = UIUtils.getWR1080P(ctx, 28)
                                bottomPadding = UIUtils.getWR1080P(ctx, 28)
                                val dr = GradientDrawable()
                                dr.shape = GradientDrawable.RECTANGLE
                                dr.setColor(0xffffffff.toInt())
                                dr.cornerRadius = dip(5).toFloat()
                                backgroundDrawable = dr
                                lines = 7
                                id = R.id.ziyuan
                                isEnabled = false
                                gravity = Gravity.TOP
                                textColor = 0xff333333.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 43))
                            }.lparams {
                                width = matchParent
                                leftMargin = UIUtils.getWR1080P(ctx, 51)
                                rightMargin = UIUtils.getWR1080P(ctx, 51)
                                topMargin = UIUtils.getWR1080P(ctx, 20)
                                bottomMargin = UIUtils.getWR1080P(ctx, 20)
                            }
                            //我的二维码
                            textView {
                                text = "我的二维码"
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                            }.lparams {
                                leftMargin = UIUtils.getWR1080P(ctx, 63)
                                bottomMargin = UIUtils.getWR1080P(ctx, 20)
                            }
                            imageView {
                                id = R.id.qrIV
                                // Anko's onClick passes the view as nullable, so it is forced to
                                // non-null before it is handed to what OpenQrCodeAction(ui)
                                // returns.
                                onClick { OpenQrCodeAction(ui)(it!!) }
                            }.lparams {
                                width = matchParent
                                height = UIUtils.getWR1080P(ctx, 390)
                                leftMargin = UIUtils.getWR1080P(ctx, 51)
                                rightMargin = UIUtils.getWR1080P(ctx, 51)
                                bottomMargin = UIUtils.getWR1080P(ctx, 51)
                            }
                        }
                    }
                }
            }
            // Returns the root verticalLayout, the first view added to ui inside the with block.
            return ui.view
        }
    }
}
