/*
 * Builds and runs a password-change screen. UC_UpdatePwdActivityUI lays out two masked password
 * fields and a confirm button, and gives each field a fixed numeric id. onCreate shows that layout
 * and then finds the fields by those ids. The button calls update, which checks the input and
 * sends the user's unionid and new password through RequestUtils. On success the server's message
 * is shown and the screen closes.
 */
package com.fensania.bianjie

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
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
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * Holds the two field references. update reads them, so it needs onCreate to have run first.
 */
class UC_UpdatePwdActivity : AppCompatActivity() {


    /**
     * Stays null until onCreate sets it. update reads it with safe calls, so a null field is read
     * as an empty string.
     */
    var newPwd: EditText? = null
    var aginPwd: EditText? = null

    /**
     * The layout must be attached before the id lookups, or findViewById finds nothing and both
     * fields stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UC_UpdatePwdActivityUI().setContentView(this)
        // ids assigned to the two password fields in UC_UpdatePwdActivityUI
        newPwd = findViewById<EditText>(2368593)
        // Each id here must equal the id set on the matching editText in UC_UpdatePwdActivityUI;
        // if one side changes alone, the lookup fails.
        aginPwd = findViewById<EditText>(2368594)
    }

    /**
     * Checks run in a fixed order and only the first failing check shows a toast. For example,
     * "abc" typed in both fields fails the length check and never reaches the match check.
     */
    fun update(){
        // Spaces at either end are dropped before any check, so "  abcdef  " counts as 6
        // characters and passes the length check.
        val newPassword = newPwd?.text?.toString()?.trim() ?: ""
        val confrimPassword = aginPwd?.text?.toString()?.trim() ?: ""
        if(newPassword.isEmpty()){
            Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show()
        }else if(newPassword.length < 6 || newPassword.length > 20){
            Toast.makeText(this, "密码位数在6~20之间!", Toast.LENGTH_SHORT).show()
        }else if(newPassword != confrimPassword){
            Toast.makeText(this, "新密码两次输入不一致!", Toast.LENGTH_SHORT).show()
        }else {
            // If there is no stored user info, update ends here with no request and no message.
            var uio = UserUtils.getInstance().getUserInfo()
            if (uio != null) {
                val params = mapOf(
                        Pair("unionid", uio.unionid),
                        Pair("password", newPassword)
                )
                // The "user" and "updateUserInfo" names and the params map all go to
                // RequestUtils.getSignMap, which builds the map that is actually sent.
                val signMap = RequestUtils.getSignMap("user", "updateUserInfo", params)
                // Takes the call built from the Api service, then a success handler, an error
                // handler and a third handler that is left empty here.
                RequestUtils.request(
                        RequestUtils.registerApiService(Api::class.java).getUserInfo(signMap),
                        { result ->
                            if (result.errcode == "200") {
                                Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
                                // The screen closes only after a success reply, after its toast is
                                // shown.
                                finish()
                            } else {
                                Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show()
                            }
                        },
                        { error ->
                            Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                            // Falls back to toString when the error has no localized message, so
                            // the log line always has some text.
                            Log.e("a", error.localizedMessage ?: error.toString())
                        },
                        {}
                )
            }
        }
    }


    /**
     * Builds the screen's views in code. owner is the activity, which gives the back icon and the
     * button access to finish and update.
     */
    class UC_UpdatePwdActivityUI : AnkoComponent<UC_UpdatePwdActivity> {

        /**
         * The root is one vertical column: a back row, the title, two input rows, a length hint
         * and the confirm button, in that order.
         */
        override fun createView(ui: AnkoContext<UC_UpdatePwdActivity>) = with(ui) {
            verticalLayout {
                linearLayout {
                    // Padding and margins throughout come from UIUtils.getWR1080P with the given
                    // numbers.
                    leftPadding = UIUtils.getWR1080P(ctx, 57)
                    topPadding = UIUtils.getWR1080P(ctx, 27)
                    orientation = LinearLayout.HORIZONTAL
                    imageView {
                        imageResource = R.mipmap.ic_back
                        onClick {
                            // Closes the screen without sending anything.
                            owner.finish()
                        }
                    }
                }.lparams(
                        matchParent,
                        wrapContent) {
                }
                textView {
                    text = "修改密码"
                    textColor = 0xff000000.toInt()
                    // The size from UIUtils.getTextSizePX goes through px2sp, because the textSize
                    // setter takes sp units.
                    textSize = px2sp(UIUtils.getTextSizePX(ctx,72)).toFloat()
                }.lparams(
                        wrapContent,
                        wrapContent) {
                    leftMargin = UIUtils.getWR1080P(ctx, 63)
                    topMargin = UIUtils.getWR1080P(ctx, 72)
                }
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    // Each input row gets its own white rounded-rectangle background.
                    backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(0xffffffff.toInt())
                        cornerRadius = dip(10).toFloat()
                    }
                    leftPadding = UIUtils.getWR1080P(ctx, 56)
                    rightPadding = UIUtils.getWR1080P(ctx, 65)
                    topPadding = UIUtils.getWR1080P(ctx, 60)
                    bottomPadding = UIUtils.getWR1080P(ctx, 64)
                    gravity = Gravity.CENTER_VERTICAL
                    textView {
                        text = "新密码"
                        textColor = 0xff333333.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx,43)).toFloat()
                    }
                    editText(){
                        // The same id is used by findViewById in onCreate.
                        id = 2368593
                        hint = "请输入新密码"
                        textColor = 0xff333333.toInt()
                        hintTextColor = 0xff999999.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx,42)).toFloat()
                        background = null
                        // This input type masks the typed characters.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }.lparams(
                            0,
                            wrapContent){
                        leftMargin = UIUtils.getWR1080P(ctx,45)
                        // Width 0 with weight 1 makes the field fill the space between the label
                        // and the icon.
                        weight = 1f
                    }
                    imageView {
                        imageResource = R.mipmap.ic_pwd_show
                    }
                }.lparams(
                        matchParent,
                        wrapContent) {
                    topMargin = UIUtils.getWR1080P(ctx, 49)
                    leftMargin = UIUtils.getWR1080P(ctx, 56)
                    rightMargin = UIUtils.getWR1080P(ctx, 56)
                }
                // This row has the same layout as the first one. Its field supplies the
                // confirmation value that update compares with the new password.
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(0xffffffff.toInt())
                        cornerRadius = dip(10).toFloat()
                    }
                    leftPadding = UIUtils.getWR1080P(ctx, 56)
                    rightPadding = UIUtils.getWR1080P(ctx, 65)
                    topPadding = UIUtils.getWR1080P(ctx, 60)
                    bottomPadding = UIUtils.getWR1080P(ctx, 64)
                    gravity = Gravity.CENTER_VERTICAL
                    textView {
                        text = "重新输入新密码"
                        textColor = 0xff333333.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx,43)).toFloat()
                    }
                    editText(){
                        // This id is read into aginPwd in onCreate.
                        id = 2368594
                        hint = "请输入新密码"
                        textColor = 0xff333333.toInt()
                        hintTextColor = 0xff999999.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx,42)).toFloat()
                        background = null
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }.lparams(
                            0,
                            wrapContent){
                        leftMargin = UIUtils.getWR1080P(ctx,45)
                        weight = 1f
                    }
                    imageView {
                        imageResource = R.mipmap.ic_pwd_show
                    }
                }.lparams(
                        matchParent,
                        wrapContent) {
                    topMargin = UIUtils.getWR1080P(ctx, 49)
                    leftMargin = UIUtils.getWR1080P(ctx, 56)
                    rightMargin = UIUtils.getWR1080P(ctx, 56)
                }
                textView {
                    // The 6 to 20 range shown here is the same one update enforces.
                    text = "密码为6~20位组成"
                    hintTextColor = 0xff999999.toInt()
                    textSize = px2sp(UIUtils.getTextSizePX(ctx,33)).toFloat()
                }.lparams(
                        matchParent,
                        wrapContent) {
                    topMargin = UIUtils.getWR1080P(ctx, 28)
                    leftMargin = UIUtils.getWR1080P(ctx, 117)
                }
                button {
                    backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(0xff45bdb4.toInt())
                        cornerRadius = dip(5).toFloat()
                    }
                    text = "确定"
                    textColor = 0xffffffff.toInt()
                    textSize = px2sp(UIUtils.getTextSizePX(ctx,44)).toFloat()
                    onClick {
                        // Runs the checks and the request. The click itself does no validation.
                        owner.update()
                    }
                }.lparams(
                        matchParent,
                        wrapContent) {
                    topMargin = UIUtils.getWR1080P(ctx, 49)
                    leftMargin = UIUtils.getWR1080P(ctx, 60)
                    rightMargin = UIUtils.getWR1080P(ctx, 60)
                }
            }
        }
    }

}
