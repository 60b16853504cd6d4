/*
 * Lets a user whose weixin identifiers (unionid, openid) and profile fields arrive as intent
 * extras link a phone number and password to that account, then logs in and opens MainActivity.
 * The nested Anko component builds the whole screen in code and tags the phone, password and code
 * fields and the code button with the integer ids 1 to 4. onCreate then looks those ids up to fill
 * the view fields. A tap on the code button runs senSms, which sends a signed sendCode request and
 * starts a countdown that keeps the button disabled. A tap on the bind button runs onClick, which
 * checks the fields and posts a signed bindAuthRegister request.
 */
package com.fensania.bianjie.home

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.fensania.bianjie.MainActivity
import com.fensania.bianjie.R
import com.fensania.bianjie.utils.UIUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * Acts as the click listener of the bind button only; the code button uses its own onClick lambda,
 * so onClick below never checks which view was tapped.
 */
class BindPhoneActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Countdown length in seconds. didComputeVetifyCode takes retryTime + 2 ticks, so the tick
     * where the remaining time reaches 0 is still delivered and re-enables the button.
     */
    private val retryTime: Long = 59

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before the lookups below, because views with these ids
        // exist only once BindPhoneActivityUI has built them.
        BindPhoneActivityUI().setContentView(this)
        // findViewById returns null for an id that createView did not assign, which is why these
        // fields are nullable.
        phoneET = findViewById(PHONEID) as EditText?
        codeET = findViewById(CODEID) as EditText?
        passwordET = findViewById(PASSWORDID) as EditText?
        sendBtn = findViewById(CODEBTN) as TextView?
    }

    /**
     * View ids shared by two places: createView assigns them through owner, and onCreate finds
     * views by them, so changing a value here changes both sides.
     */
    val PHONEID = 1
    val CODEID = 2
    val CODEBTN = 3
    val PASSWORDID = 4

    /**
     * Null until onCreate fills them; every use goes through ?. so a missing view does not throw.
     */
    var phoneET: EditText? = null
    var codeET: EditText? = null
    var passwordET: EditText? = null
    var sendBtn: TextView? = null
    /**
     * Handler of the code button. With a non-empty phone it fires the SMS request and starts the
     * countdown at once, not from the request callbacks, so the countdown runs whatever the reply.
     * While the countdown keeps the button disabled, Android does not deliver taps to it, so no
     * second send can start until the button is enabled again.
     */
    fun senSms() {
        if (phoneET?.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show()
        } else {
            sendSms(phoneET?.text.toString())
            didComputeVetifyCode()
        }
    }

    /**
     * Checks the fields in the order phone, password, code and shows a toast for the first empty
     * one, sending nothing. Only when all three have text does it build and post the bind request.
     */
    override fun onClick(v: View?) {

        if (phoneET?.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show()
        } else if (passwordET?.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入账户密码!", Toast.LENGTH_SHORT).show()
        } else if (codeET?.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show()
        } else {
            val phone = phoneET?.text.toString().trim()
            val verifyCode = codeET?.text.toString().trim()
            val password = passwordET?.text.toString().trim()
            // Identity and profile values come from the intent that started this screen.
            // getStringExtra returns null for any extra that was not put, and that null goes into
            // the map as is.
            val unionid = intent.getStringExtra("unionid")
            val openid = intent.getStringExtra("openid")
            val sex = intent.getStringExtra("sex")
            val headimgurl = intent.getStringExtra("headimgurl")
            val province = intent.getStringExtra("province")
            val city = intent.getStringExtra("city")

            // Maps the sex text to a code: "男" (male) gives 1, "女" (female) gives 2, and anything
            // else, including a null extra, stays 0. For example, sex = "女" sends "2".
            var sexI = 0
            if (sex == "男") {
                sexI = 1
            } else if (sex == "女") {
                sexI = 2
            }

            // getSignMap receives a module name, an action name and the raw parameters, and its
            // result is what wxbind sends. sendSms makes the same three-part call for sendCode.
            val map = RequestUtils.getSignMap(
                    "user",
                    "bindAuthRegister",
                    mapOf(
                            Pair("auth_type", "weixin"),
                            Pair("unionid", unionid),
                            Pair("openid", openid),
                            Pair("phone", phone),
                            Pair("verify_code", verifyCode),
                            Pair("sex", sexI.toString()),
                            Pair("password", password),
                            Pair("headimgurl", headimgurl),
                            Pair("province", province),
                            Pair("city", city)))
            // Three callbacks follow: the response handler, an error handler that shows a network
            // failure toast and prints the stack trace, and an empty third one.
            RequestUtils.request(this,
                    RequestUtils.registerApiService(Api::class.java).wxbind(map),
                    { t ->
                        if (t.errcode.equals("200")) {
                            // errcode is compared as a string. A "200" reply with null data does
                            // nothing: no toast and no navigation.
                            if (t.data != null) {
                                // Stores the unionid echoed in the response, not the intent extra,
                                // together with the user_id from the response data.
                                UserUtils.instance.saveUserLoginID(
                                        t.unionid,
                                        t.data.user_id
                                )
                                // NEW_TASK together with CLEAR_TASK clears the existing task, so
                                // Back from MainActivity cannot return to this screen or to
                                // whatever launched it.
                                startActivity(intentFor<MainActivity>().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Any other errcode shows the server's own message.
                            Toast.makeText(this, t?.msg, Toast.LENGTH_SHORT).show()
                        }
                    },
                    { message ->
                        Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                        message.printStackTrace()
                    },
                    {

                    })
        }

    }

    /**
     * Posts only the phone number. A non-"200" reply shows the server message; a "200" reply shows
     * nothing, and the countdown started by senSms is then the only visible feedback.
     */
    private fun sendSms(phone: String) {
        val map = RequestUtils.getSignMap(
                "user",
                "sendCode",
                mapOf(
                        Pair("phone", phone)
                )
        )
        RequestUtils.request(this,
                RequestUtils.registerApiService(Api::class.java).sendSmsCode(map),
                { t ->
                    if (!t.errcode.equals("200")) {
                        Toast.makeText(this, t?.msg, Toast.LENGTH_SHORT).show()
                    }
                },
                { message ->
                    Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                    message.printStackTrace()
                },
                {

                })
    }

    /**
     * Builds the screen top to bottom: a back icon row, a title, a white rounded card holding the
     * phone, password and code rows separated by thin dividers, and the bind button. Sizes and
     * margins all go through UIUtils helpers.
     */
    class BindPhoneActivityUI : AnkoComponent<BindPhoneActivity> {
        override fun createView(ui: AnkoContext<BindPhoneActivity>): View {
            with(ui) {
                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx, 57)
                        topPadding = UIUtils.getWR1080P(ctx, 27)
                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            imageResource = R.mipmap.ic_back
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                    textView("绑定手机") {
                        textColor = 0xff000000.toInt()
                        // getTextSizePX's result is treated as pixels and passed through px2sp,
                        // because the textSize property sets the size in sp.
                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                    }.lparams {
                        leftMargin = UIUtils.getWR1080P(ctx, 63)
                        topMargin = UIUtils.getWR1080P(ctx, 72)
                    }
                    verticalLayout {
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            this.setColor(0xffffffff.toInt())
                            this.cornerRadius = dip(10).toFloat()
                        }
                        padding = UIUtils.getWR1080P(ctx, 35)
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            bottomPadding = UIUtils.getWR1080P(ctx, 30)
                            textView("手机号") {
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }
                            textView("+86") {
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                leftPadding = UIUtils.getWR1080P(ctx, 50)
                            }
                            // Width 0 with weight 1 makes the field take whatever width the labels
                            // leave in the row.
                            editText {
                                // owner is the activity, so this is the same PHONEID that onCreate
                                // looks up.
                                id = owner.PHONEID
                                hint = "请输入您的手机号"
                                textColor = 0xff000000.toInt()
                                hintTextColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 38))
                                inputType = InputType.TYPE_CLASS_PHONE
                                background = null
                            }.lparams(width = 0, weight = 1f) {
                                height = wrapContent
                                leftMargin = UIUtils.getWR1080P(ctx, 65)
                            }
                        }
                        view {
                            setBackgroundColor(0xffff0000.toInt())
                        }.lparams {
                            width = matchParent
                            // Height 1 is in pixels, not dip, so the divider stays one physical
                            // pixel thick at any density.
                            height = 1
                        }
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            topPadding = UIUtils.getWR1080P(ctx, 30)
                            bottomPadding = UIUtils.getWR1080P(ctx, 30)
                            textView("账户密码") {
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }

                            editText {
                                id = owner.PASSWORDID
                                hint = "请输入您的账户密码"
                                textColor = 0xff000000.toInt()
                                hintTextColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 38))
                                // The password variation only masks text when combined with
                                // TYPE_CLASS_TEXT as its class.
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                background = null
                            }.lparams(width = 0, weight = 1f) {
                                height = wrapContent
                                leftMargin = UIUtils.getWR1080P(ctx, 65)
                            }
                        }
                        view {
                            setBackgroundColor(0xffff0000.toInt())
                        }.lparams {
                            width = matchParent
                            height = 1
                        }
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            topPadding = UIUtils.getWR1080P(ctx, 30)

                            textView("验证码") {
                                textColor = 0xff000000.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                            }

                            editText {
                                id = owner.CODEID
                                hint = "请输入您的验证码"
                                textColor = 0xff000000.toInt()
                                hintTextColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 38))
                                inputType = InputType.TYPE_CLASS_PHONE
                                background = null
                            }.lparams(width = 0, weight = 1f) {
                                height = wrapContent
                                leftMargin = UIUtils.getWR1080P(ctx, 65)
                            }

                            textView {
                                // Calls back into the activity; senSms reads the phone field that
                                // onCreate found by PHONEID.
                                onClick {
                                    ui.owner.senSms()
                                }
                                id = owner.CODEBTN
                                // The background and text colour are state lists keyed on
                                // state_enabled, so the countdown only has to toggle isEnabled to
                                // switch this button between teal and grey.
                                backgroundDrawable = owner.getCodeStatusBackGround()
                                leftPadding = dip(10)
                                rightPadding = dip(10)
                                topPadding = dip(5)
                                bottomPadding = dip(5)
                                text = "获取验证码"
                                setTextColor(owner.getCodeTextColor())
                                textSize = px2sp(UIUtils.getTextSizePX(ctx, 38))
                                // Starts enabled so the first tap works and the enabled styles
                                // show.
                                isEnabled = true
                            }
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        leftMargin = UIUtils.getWR1080P(ctx, 53)
                        topMargin = UIUtils.getWR1080P(ctx, 53)
                        rightMargin = UIUtils.getWR1080P(ctx, 72)
                    }

                    button("绑   定") {
                        // Routes the bind tap to the activity's onClick; it is the only view in
                        // this layout registered that way.
                        setOnClickListener(ui.owner)
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            this.setColor(0xff45bdb4.toInt())
                            this.cornerRadius = dip(5).toFloat()
                        }
                        textColor = 0xffffffff.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 53))
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = UIUtils.getWR1080P(ctx, 49)
                        leftMargin = UIUtils.getWR1080P(ctx, 60)
                        rightMargin = UIUtils.getWR1080P(ctx, 60)
                    }
                }
            }
            // ui.view is the outer verticalLayout, the first view added to the context.
            return ui.view
        }
    }

    /**
     * Passes the enabled state set, its negation (a negative attribute in a state set means that
     * state is off) and two drawables. The drawables differ only in the teal versus grey colour
     * argument and share the same 1 dip and 5 dip values.
     */
    fun getCodeStatusBackGround(): StateListDrawable {
        return UIUtils.getStateListDrawable(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                UIUtils.gGradientDrawable(
                        0,
                        0xffffffff.toInt(),
                        dip(1),
                        0xff45bdb4.toInt(),
                        dip(5).toFloat()),
                UIUtils.gGradientDrawable(
                        0,
                        0xffffffff.toInt(),
                        dip(1),
                        0xff999999.toInt(),
                        dip(5).toFloat())
        )
    }

    /**
     * Uses the same teal and grey pair and the same two state sets as getCodeStatusBackGround, so
     * the border and the text change colour together.
     */
    fun getCodeTextColor(): ColorStateList {
        return UIUtils.gTextColorStateList(
                0xff45bdb4.toInt(),
                0xff999999.toInt(),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
        )
    }

    /**
     * Ticks once a second, starting at once. take(retryTime + 2) gives 61 ticks, so t runs from 0
     * to 60 and the remaining time is retryTime - t. At t = 0 the button is disabled and shows
     * "请59s后重试" (retry in 59 s), and at t = 58 it shows 1 s. At t = 59 the value 0 re-enables it
     * with its original label, and the last tick at t = 60 (value -1) sets the same state again.
     */
    fun didComputeVetifyCode() {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(retryTime + 2)//设置循环次数
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//主要是线程的，修改view需要在主线程
                .subscribe { t ->
                    try {
                        var diffTime = retryTime - t
                        // One comparison drives both the enabled state and the label, so the
                        // button is enabled exactly when its label is reset.
                        sendBtn?.isEnabled = diffTime <= 0
                        if (diffTime <= 0) {
                            sendBtn?.text = "获取验证码"
                        } else {
                            sendBtn?.text = "请" + diffTime + "s后重试"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
    }
}
