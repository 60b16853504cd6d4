/*
 * Covers WeChat sign-in and phone binding. The WeChat button is hidden and didWXOauth only toasts,
 * so the test reaches the private didWxLogin by reflection with a profile map. An unknown uid
 * there leads to BindPhoneActivity with profile extras, while uid "u1001" leads to main. The
 * second test builds the bind screen from the same profile and checks each missing field in turn.
 * It then captures standard output to read the six-digit code the server prints as an SMS. A wrong
 * code is refused; the right one opens main and leaves a new server user holding the typed
 * password.
 */
package com.fensania.bianjie

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fensania.bianjie.home.BindPhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import track.com.pandaeyes.common.UserUtils
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class WeChatBindTest : AppTest() {

    /**
     * A profile whose uid "wx-9001" belongs to no member; unionid repeats the uid.
     */
    private val wxProfile = mapOf("uid" to "wx-9001", "unionid" to "wx-9001", "openid" to "o-9001", "gender" to "男",
        "profile_image_url" to "http://img.example/wx/9001.jpg", "province" to "广东", "city" to "深圳")

    /** LoginActivity's server step after a WeChat sign-in; only the sign-in SDK reaches it. */
    private fun wxLogin(login: LoginActivity, profile: Map<String, String>) =
        LoginActivity::class.java.getDeclaredMethod("didWxLogin", Map::class.java).apply { isAccessible = true }.invoke(login, profile)

    @Test
    fun weChatSignInIsRefusedHereAndItsServerStepStillLeadsOn() {
        val login = launch<LoginActivity>()
        // The WeChat button's clickable parent is INVISIBLE on the login screen.
        assertEquals(View.INVISIBLE, (imageOf(login.window.decorView, R.mipmap.ic_login_wx).parent as View).visibility)
        login.didWXOauth()
        assertEquals("启动微信客户端", toast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(UserUtils.getInstance().isLogin())

        wxLogin(login, wxProfile)
        val bind = started(login, "BindPhoneActivity for an unbound WeChat user")
        assertEquals(BindPhoneActivity::class.java.name, bind.component!!.className)
        // Each extra takes a profile value: "sex" comes from "gender", and the others keep their
        // own names.
        assertEquals(listOf("wx-9001", "o-9001", "男", "广东", "深圳"), listOf("unionid", "openid", "sex", "province", "city").map { bind.getStringExtra(it) })
        assertEquals("请先绑定手机号!", toast())

        // Adding the pair replaces uid with "u1001", an existing member, so the same step opens
        // main and stores user_id "1001".
        wxLogin(login, wxProfile + ("uid" to "u1001"))
        assertEquals(MainActivity::class.java.name, started(login, "Main for a bound user").component!!.className)
        assertEquals("1001", UserUtils.getInstance().userInfo!!.user_id)
    }

    @Test
    fun bindPhoneSendsTheCodeThenBindsAndOpensMain() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), BindPhoneActivity::class.java)
        // The extra names differ from the profile keys: "unionid" takes uid, "sex" takes gender
        // and "headimgurl" takes profile_image_url.
        for ((extra, key) in listOf("unionid" to "uid", "openid" to "openid", "sex" to "gender", "headimgurl" to "profile_image_url",
                "province" to "province", "city" to "city")) intent.putExtra(extra, wxProfile[key])
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, intent).setup().get()
        val root = bind.window.decorView
        val sendCode = textView(root, "获取验证码")
        val bindButton = textView(root, "绑   定")
        sendCode.performClick()
        assertEquals("请输入手机号!", toast())
        // Each triple gives a field ID, a text and the expected toast. ID 0 fills nothing; each
        // later step fills one field (phone in 1, password in 4), and the toast names the next
        // missing field.
        for ((id, text, message) in listOf(Triple(0, "", "请输入手机号!"), Triple(1, "13900000009", "请输入账户密码!"),
                Triple(4, "654321", "请输入验证码!"))) {
            if (id > 0) bind.findViewById<EditText>(id).setText(text)
            bindButton.performClick()
            assertEquals(message, toast())
        }

        val sms = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush makes each printed SMS visible at once. The finally block restores standard
        // output even when the wait fails.
        System.setOut(PrintStream(sms, true))
        try {
            sendCode.performClick()
            until("the SMS") { sms.toString().contains("[sms] 13900000009") }
        } finally {
            System.setOut(stdout)
        }
        // During the retry countdown the send button's text starts with "请" and the button is
        // disabled.
        until("the retry countdown") { (sendCode as TextView).text.startsWith("请") && !sendCode.isEnabled }
        // The regex takes the first run of six digits after the phone number in the captured
        // output.
        val code = Regex("\\[sms] 13900000009: \\D*(\\d{6})").find(sms.toString())!!.groupValues[1]

        // The wrong code is "000000" unless the real code is "000000", in which case "111111" is
        // used.
        bind.findViewById<EditText>(2).setText(if (code == "000000") "111111" else "000000")
        bindButton.performClick()
        untilToast("验证码错误")
        bind.findViewById<EditText>(2).setText(code)
        bindButton.performClick()
        assertEquals(MainActivity::class.java.name, started(bind, "Main after binding").component!!.className)
        assertEquals("登录成功", toast())
        val stored = UserUtils.getInstance().userInfo!!
        assertEquals("wx-9001", stored.unionid)
        // The last entry in the server's "users" is the one just created. Its password is what was
        // typed into field 4.
        val created = server.data.getAsJsonArray("users").last().asJsonObject
        assertEquals(stored.user_id, created.getAsJsonObject("info")["user_id"].asString)
        assertEquals("654321", created["password"].asString)
        assertTrue(UserUtils.getInstance().isLogin())
    }
}
