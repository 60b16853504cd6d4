/*
 * Exercises password login against the server the tests run with. The login button is found by its
 * image, and each missing field yields its own toast. A wrong password is refused without signing
 * in, while the right one opens main and stores the member's info. The second test builds a signed
 * field map, changes a field afterwards, and sends it straight through the request layer; the
 * server must answer with errcode "401".
 */
package com.fensania.bianjie

import android.widget.EditText
import com.fensania.bianjie.pojo.LoginPojo
import org.junit.Assert.assertEquals
import org.junit.Test
import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class LoginTest : AppTest() {

    @Test
    fun passwordLoginChecksItsFieldsAndStoresTheMember() {
        val login = launch<LoginActivity>()
        // The button has no usable ID here, so it is located by the image resource it shows.
        val button = imageOf(login.window.decorView, R.mipmap.ic_login_btn)
        button.performClick()
        assertEquals("请输入您的账号！", toast())
        // The field with ID 1 takes the account; filling only it moves the complaint on to the
        // password.
        login.findViewById<EditText>(1).setText("13800000001")
        button.performClick()
        assertEquals("请输入您的密码！", toast())

        login.findViewById<EditText>(2).setText("000000")
        button.performClick()
        // The refusal arrives asynchronously, so the test waits for its toast; after that the
        // member must still be signed out.
        untilToast("账号或密码错误")
        assertEquals(false, UserUtils.getInstance().isLogin())

        login.findViewById<EditText>(2).setText("123456")
        button.performClick()
        // With "123456" the login succeeds: main is started and the stored info carries user_id
        // "1001" and the member's name.
        assertEquals(MainActivity::class.java.name, started(login).component!!.className)
        val stored = UserUtils.getInstance().userInfo!!
        assertEquals("1001", stored.user_id)
        assertEquals("张三", stored.data!!.user_info!!.user_name)
    }

    @Test
    fun serverRefusesFieldsChangedAfterSigning() {
        // The map is built from the password "000000", then its password is replaced with
        // "123456", the one the login test accepts. So only the change made after building the map
        // can explain a refusal.
        val fields = RequestUtils.getSignMap("user", "login", mapOf("phone" to "13800000001", "password" to "000000"))
        fields["password"] = "123456"
        var reply: LoginPojo? = null
        // The error callback rethrows so a network failure fails the test, and the empty last
        // callback ignores completion. The success callback keeps the reply so that until can poll
        // for it.
        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).login(fields), { reply = it }, { throw it }, {})
        until("the reply") { reply != null }
        assertEquals("401", reply!!.errcode)
    }
}
