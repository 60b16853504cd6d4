/*
 * Shows a login screen built with the Anko DSL and signs the user in either with a phone number
 * and password or through WeChat authorization. onCreate inflates LoginActivityUI and then finds
 * the two input fields by the integer ids that the UI gave them, so the fields stay null until
 * that lookup runs. Tapping the login image runs onClick, which checks both fields and calls
 * didLogin. The WeChat path runs didWXOauth, then didWxLogin, which either sends the user to
 * BindPhoneActivity or saves the login ids. Both successful paths end in didGetUserInfo, which
 * stores the fetched profile and opens MainActivity on a cleared task.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.fensania.bianjie.home.BindPhoneActivity
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.find
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * Serves as the click listener for the login image only, because the WeChat block sets its own
 * onClick handler.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // An empty field shows a toast and returns before any request is sent. Text made only of
        // spaces, such as " ", is not empty, so it passes and is sent as it stands.
        val phone= mobileET?.text.toString();
        if (phone.isEmpty()){
            Toast.makeText(this, "请输入您的账号！", Toast.LENGTH_SHORT).show()
            return
        }
        val pwd = passwordET?.text.toString()
        if (pwd.isEmpty()){
            Toast.makeText(this, "请输入您的密码！", Toast.LENGTH_SHORT).show()
            return
        }
        // The fields are read again here, and they give the same untrimmed text that was just
        // checked.
        didLogin(mobileET?.text.toString(),passwordET?.text.toString())
    }
    /**
     * Both fields are assigned by find in onCreate, so they are null until setContentView has
     * built the layout.
     */
    var mobileET:EditText? = null
    var passwordET:EditText? = null

    /**
     * LoginActivityUI sets these values as view ids through owner, and onCreate passes the same
     * values to find. Each id must match its view, and the two must differ within this layout so
     * each lookup returns its own EditText.
     */
    val MOBILEID = 1
    val PASSWORDID = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before find, because find searches the view hierarchy that this call installs.
        LoginActivityUI().setContentView(this)
        mobileET = find(MOBILEID)
        passwordET = find(PASSWORDID)
    }

    /**
     * Sends a signed "user"/"getHome" request with the unionid and mark "1". On errcode "200" it
     * stores the response under data.user_info.unionid and opens MainActivity. Any other code
     * shows the server message as a toast.
     */
    private fun didGetUserInfo(uid:String) {
        val signMap = RequestUtils.getSignMap("user", "getHome", mapOf(
                Pair("unionid",uid),
                Pair("mark","1")))
        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getUserInfo(signMap), {
            if (it.errcode == "200") {
                UserUtils.instance.updateUserInfoByuniconID(it.data?.user_info?.unionid, it)
                // NEW_TASK together with CLEAR_TASK removes the existing task, so the Back button
                // cannot return to the login screen.
                startActivity(intentFor<MainActivity>().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } else {
                Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
            }
        }, {
            // The failure callback shows a toast and logs the error message, or the throwable's
            // text when it has no message. The last lambda is passed as a no-op.
            Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
            Log.e("a",it.localizedMessage ?: it.toString())
        }, {
        })
    }

    /**
     * wxInfo is the map returned by the WeChat platform-info callback. Its "uid" entry is sent as
     * the unionid and "openid" as the openid. If either key is missing, !! throws a
     * NullPointerException before any request is made.
     */
    private fun didWxLogin(wxInfo:Map<String, String>) {
        val signMap = RequestUtils.getSignMap("user", "authLogin", mapOf(
                Pair("auth_type", "weixin"),
                Pair("unionid", wxInfo.get("uid")!!),
                Pair("openid",wxInfo.get("openid")!!)
                ))
        RequestUtils.request(this, RequestUtils.registerApiService(Api::class.java).login(signMap), {
            if (it.errcode == "200") {
                if (it.data != null) {
                    // An is_binded value of 0 sends the user to BindPhoneActivity with six profile
                    // entries as extras, and each of those keys must be present in wxInfo or !!
                    // throws. A "200" reply with null data does nothing.
                    if (it.data.is_binded == 0) {
                        //该微信用户未绑定，先去绑定手机号
                        Toast.makeText(this, "请先绑定手机号!", Toast.LENGTH_SHORT).show()
                        startActivity<BindPhoneActivity>(Pair("unionid", wxInfo.get("uid")!!),
                                Pair("openid", wxInfo.get("openid")!!),
                                Pair("sex", wxInfo.get("gender")!!),
                                Pair("headimgurl", wxInfo.get("profile_image_url")!!),
                                Pair("province", wxInfo.get("province")!!),
                                Pair("city", wxInfo.get("city")!!)
                        )
                    } else {
                        // The ids are saved before the profile is fetched. MainActivity is started
                        // here and is started again by didGetUserInfo when that request succeeds.
                        UserUtils.instance.saveUserLoginID(it.data?.unionid!!,it.data?.user_id!!)
                        startActivity(intentFor<MainActivity>().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        didGetUserInfo(it.data.unionid)
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()

                    }
                }
            } else {
                Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
            }
        }, {
            Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
            Log.e("a",it.localizedMessage ?: it.toString())
        }, {
        })
    }

    /**
     * Sends the phone and password in a signed "user"/"login" map. On "200" it saves unionid and
     * user_id, and if either is null, !! throws. It then calls didGetUserInfo, which handles
     * navigation. A network failure shows a toast only, without logging.
     */
    private fun didLogin(phone:String, pwd:String){
        val signMap = RequestUtils.getSignMap("user", "login", mapOf(
                Pair("phone",phone),
                Pair("password",pwd)
        ))
        RequestUtils.request(this, RequestUtils.registerApiService(Api::class.java).login(signMap),{
            if(it.errcode == "200") {
                UserUtils.instance.saveUserLoginID(it.data?.unionid!!,it.data?.user_id!!)
                didGetUserInfo(it.data.unionid)
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()

            } else {
                Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
            }
        },{
            Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()

        },{

        })
    }

    /**
     * Asks UMShareAPI for the WeChat profile. onComplete calls didWxLogin only when "unionid" is
     * non-null and non-empty. onCancel and onError do nothing, so the screen stays as it is.
     */
    fun didWXOauth() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: MutableMap<String, String>) {
                // Prints only the key set of the returned map to standard error.
                System.err.println("map ${map.keys}")
                if (!map.get("unionid").isNullOrEmpty()) {
                    //login
                    didWxLogin(map)
                }
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
            }

            override fun onStart(share_media: SHARE_MEDIA) {
                // this@LoginActivity is needed because a bare this here would be the anonymous
                // listener, not a Context.
                Toast.makeText(this@LoginActivity, "启动微信客户端", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * owner is the LoginActivity being built, so the ids and the click listener set here bind to
     * that activity's fields and methods.
     */
    class LoginActivityUI : AnkoComponent<LoginActivity> {
        override fun createView(ui: AnkoContext<LoginActivity>): View = with(ui) {
            relativeLayout {
                // The full-size background image is added first, so the centered form that follows
                // draws on top of it.
                imageView {
                    backgroundResource = R.mipmap.bg_login
                }.lparams(width = matchParent, height = matchParent)

                verticalLayout {
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            imageResource = R.mipmap.ic_login_accout
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        editText() {
                            hint = "请输入您的账号"
                            id = owner.MOBILEID
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColor = Color.WHITE
                            hintTextColor = Color.WHITE
                            // UIUtils gives a pixel size for 44, and px2sp converts it because the
                            // textSize setter expects sp.
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            // TYPE_CLASS_PHONE brings up the phone keypad for the account field.
                            inputType = InputType.TYPE_CLASS_PHONE
                            // Draws the underline as a white rectangle whose bounds run from
                            // dip(3) to dip(4) vertically, which makes a 1dip line.
                            // setCompoundDrawables uses the bounds that are already set, so
                            // setBounds must come first.
                            var dr = GradientDrawable()
                            dr.shape = GradientDrawable.RECTANGLE
                            dr.setColor(Color.WHITE)
                            dr.setBounds(0,context.dip(3),maxWidth,context.dip(4))
                            // Clearing the background removes the default EditText underline, so
                            // only the white drawable shows.
                            background = null

                            setCompoundDrawables(null, null, null, dr)

                        }.lparams(width = matchParent, height = wrapContent)
                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL

                        imageView {
                            imageResource = R.mipmap.ic_login_pwd
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        editText()
                        {
                            hint = "请输入您的密码"
                            id = owner.PASSWORDID
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColor = Color.WHITE
                            hintTextColor = Color.WHITE
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            // The password variation hides the typed characters.
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            var dr = GradientDrawable()
                            dr.shape = GradientDrawable.RECTANGLE
                            dr.setColor(Color.WHITE)
                            dr.setBounds(0,context.dip(3),maxWidth,context.dip(4))
                            background = null

                            setCompoundDrawables(null, null, null, dr)

                        }.lparams(width = matchParent, height = wrapContent)
                    }


                    imageView {
                        imageResource = R.mipmap.ic_login_btn
                        // A tap on this image calls LoginActivity.onClick, which checks the fields
                        // and logs in.
                        setOnClickListener(owner)
                    }.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = dip(30)

                    }
                    textView {
                        // INVISIBLE keeps the view's space in the layout, unlike GONE, so the
                        // button position does not change while this label is hidden.
                        setVisibility(View.INVISIBLE)
                        textColor = Color.WHITE
                        text = "——其他登录方式——"
                        gravity = Gravity.CENTER_HORIZONTAL
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                    }.lparams(width = wrapContent, height = wrapContent) {
                        // These values replace the width and height passed to lparams, so the
                        // label ends up matchParent wide.
                        width = matchParent
                        height = wrapContent
                        topMargin = dip(30)
                        bottomMargin = dip(10)
                    }

                    verticalLayout()
                    {
                        // Android does not send touch events to an INVISIBLE view, so this onClick
                        // cannot reach didWXOauth while the block is hidden.
                        visibility = View.INVISIBLE
                        onClick {
                            owner.didWXOauth()
                        }
                        imageView {
                            imageResource = R.mipmap.ic_login_wx
                        }
                        textView {
                            text = "微信登录"
                            textColor = Color.WHITE
                            gravity = Gravity.CENTER_HORIZONTAL
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(5)
                        }
                    }


                }.lparams(width = wrapContent, height = wrapContent) {

                    // The form is centered horizontally, and its width and top margin come from
                    // UIUtils.getWR with factors 0.8 and 0.7.
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    width = UIUtils.getWR(ui.ctx, 0.8f)
                    height = wrapContent
                    topMargin = UIUtils.getWR(ui.ctx, 0.7f)
                }
            }
            // Returns the root relativeLayout that this AnkoContext built, which setContentView
            // then installs.
            view
        }
    }


}
