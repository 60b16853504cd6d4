/*
 * Drives the user centre and its child screens with Robolectric clicks, then checks toasts,
 * started intents and the member record held by the test server. Each child screen is built from
 * the intent its click started, so a test moves from screen to screen as a user would. Every
 * network save is awaited through a toast or a polled condition before its result is read.
 */
package com.fensania.bianjie

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import track.com.pandaeyes.common.UserUtils
import java.io.File
import java.net.URL

/** The user centre and the profile and account screens it leads to. */
class AccountTest : AppTest() {
    /**
     * Read from member on each access, so edits made before sign-in shape what the screens load,
     * and saves can be checked afterwards.
     */
    private val info: JsonObject get() = member.getAsJsonObject("info")

    /**
     * Tab 3 is the user centre; waiting for the member's name means its data has arrived before
     * the test goes on.
     */
    private fun userCentre(): MainActivity = signIn().also { main ->
        main.tabs[3].performClick()
        until("the member's card") { texts(main.window.decorView).contains("张三") }
    }

    /**
     * Clicks the view and returns the intent that the click started from the given activity.
     */
    private fun tap(from: Activity, view: View): Intent = view.performClick().let { started(from) }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(from: Activity, view: View): T = tap(from, view).let {
        Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<T>, it).setup().get()
    }

    /** The card or row that holds the text. */
    private fun row(a: Activity, text: String) = textView(a.window.decorView, text).parent.parent as View

    /**
     * Returns the dialog shown most recently, so choose and yes must come right after the click
     * that opened it.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    private fun choose(item: Int) = shadowOf(dialog()).clickOnItem(item)
    private fun yes() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Opened from the member card; the wait makes sure the fields are filled before a test reads
     * them.
     */
    private fun profile(): UC_ProfileActivity = userCentre().let { main ->
        open<UC_ProfileActivity>(main, row(main, "张三")).also { until("the profile") { it.username!!.text.toString() == "张三" } }
    }

    @Test
    fun userCentreShowsTheMemberCardAndOpensItsScreens() {
        // Changed before userCentre runs, so the card loads with this member type and shows the
        // label and years joined.
        info.addProperty("is_vip", "1")
        info.getAsJsonObject("member_type_years").apply { addProperty("label", "SVIP会员"); addProperty("years", "1年") }
        val main = userCentre()
        assertTrue(texts(main.window.decorView).containsAll(listOf("SVIP会员1年", "编界号: BJ1001")))
        assertEquals(UC_SettingActivity::class.java.name, tap(main, imageOf(main.window.decorView, R.mipmap.ic_uc_setting)).component!!.className)
        assertEquals(UC_ProfileActivity::class.java.name, tap(main, row(main, "张三")).component!!.className)
        assertEquals("http://www.vendor.example/index/guide/howtovip.html", tap(main, row(main, "会员升级说明")).getStringExtra("url"))
        assertEquals("http://www.vendor.example/index/guide/howtouse.html", tap(main, row(main, "操作使用说明")).getStringExtra("url"))
    }

    @Test
    fun profileShowsTheMemberAndSavesAFieldAndTheSex() {
        val p = profile()
        // The text of each view must equal the member's seeded value, in the order listed.
        assertEquals(listOf("zhangsan_wx", "10001", "13800000001", "男", "编界科技", "zhangsan@mail.example"),
            listOf(p.wx, p.qq, p.phone, p.sex, p.company, p.email).map { it!!.text.toString() })
        // Tapping the name opens the edit dialog, and its EditText is found by type.
        p.username!!.performClick()
        (findView(dialog().window!!.decorView) { it is EditText } as EditText).setText("李四")
        yes()
        // Waits for the save round trip; after it, both the screen and the server record must hold
        // the new name.
        untilToast("修改成功")
        assertEquals("李四", p.username!!.text.toString())
        assertEquals("李四", info["user_name"].asString)
        p.sex!!.performClick()
        // Item 1 is expected to show the second sex label on screen and to store the code "2" on
        // the server.
        choose(1)
        until("the sex saved") { p.sex!!.text.toString() == "女" }
        assertEquals("2", info["sex"].asString)
    }

    @Test
    fun avatarIsPhotographedOnceTheCameraIsAllowedThenUploadedAndSaved() {
        val p = profile()
        p.avator!!.performClick()
        choose(1)
        val asked = shadowOf(p).lastRequestedPermission
        shadowOf(p.application).grantPermissions(*asked.requestedPermissions)
        // Robolectric shows no prompt, so the grant is made in the shadow and the result is
        // delivered by hand; a zero-filled array reports each permission as granted, since
        // PERMISSION_GRANTED is 0.
        p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        pickImages(p, 300 to 200)
        untilToast("修改成功")
        val head = info["head_img"].asString
        assertTrue(head, head.startsWith(server.url + "uploads/"))
        assertTrue(URL(head).readBytes().isNotEmpty())
    }

    @Test
    fun qrCodeNeedsAnImageThenSavesThePickedOneInTheChosenRatio() {
        val p = profile()
        val qr = open<UC_QRCodeActivity>(p, row(p, "个人二维码设置"))
        val submit = textView(qr.window.decorView, "确认提交")
        // Submitting before any image is picked is refused with a toast.
        submit.performClick()
        assertEquals("请选择要上传的图片!", toast())
        until("the current QR code") { qr.qrCodeView!!.hasOnClickListeners() }
        qr.qrCodeView!!.performClick()
        choose(1)
        choose(0)
        pickImages(qr, 400 to 400)
        val picked = BitmapFactory.decodeFile(qr.uploadPath)
        // Two choices, then a square pick: the saved file must be 16:9, about 1.78, within 0.02,
        // so the square image was cropped.
        assertEquals(16f / 9, picked.width.toFloat() / picked.height, 0.02f)
        submit.performClick()
        untilToast("修改成功")
        assertTrue(info["upload_ads_img"].asString.startsWith(server.url + "uploads/"))

        qr.qrCodeView!!.performClick()
        choose(1)
        choose(0)
        // Saves state in the middle of a pick and builds a fresh activity from it; the picked
        // image goes to that new activity, and the chosen ratio must still apply.
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(qr, it) }
        val recreated = Robolectric.buildActivity(UC_QRCodeActivity::class.java, qr.intent).setup(state).get()
        pickImages(qr, 400 to 400, into = recreated)
        val kept = BitmapFactory.decodeFile(recreated.uploadPath)
        assertEquals(16f / 9, kept.width.toFloat() / kept.height, 0.02f)
    }

    @Test
    fun adsNeedAnImageOrLinkOnEachSideAndEachSideKeepsItsOwnImage() {
        val p = profile()
        val ads = open<UC_AdsSettingActivity>(p, row(p, "SVIP广告图设置"))
        until("the saved ads") { ads.topUrlET!!.text.toString() == "http://shop.example/top" }
        val save = imageOf(ads.window.decorView, R.mipmap.ic_ads_commit)
        save.performClick()
        // The first save is refused, because the bottom side needs either an image or a link.
        assertEquals("底部图片跟URL二选一!", toast())

        val saved = member.getAsJsonObject("ads")
        ads.isBottomShow!!.performClick()
        ads.bottomUrlET!!.setText("http://shop.example/bottom")
        ads.bottomShowImage!!.performClick(); choose(0); pickImages(ads, 320 to 180)
        save.performClick()
        untilToast("保存成功")
        // The top side, left as loaded, keeps its stored source, while the bottom gets a fresh
        // upload.
        assertEquals("http://img.example/ads/top.jpg", saved["top_ads_src"].asString)
        assertTrue(saved["bottom_ads_src"].asString.startsWith(server.url + "uploads/"))
        // The toggle is saved as "1" together with the typed bottom link.
        assertEquals(listOf("1", "http://shop.example/bottom"), listOf(saved["is_show_bottom"].asString, saved["bottom_ads_url"].asString))

        ads.topShowImage!!.performClick(); choose(0); pickImages(ads, 320 to 180)
        ads.bottomShowImage!!.performClick(); choose(0); pickImages(ads, 320 to 180)
        // After new picks on both sides, each side must save its own file and not the other's.
        val top = File(ads.topPathUrl).name
        save.performClick()
        until("the new top image saved") { saved["top_ads_src"].asString.endsWith(top) }
        assertTrue(saved["bottom_ads_src"].asString.endsWith(File(ads.bottomPathUrl).name))
    }

    @Test
    fun passwordIsCheckedSavedAndThenSignsIn() {
        val p = profile()
        val pwd = open<UC_UpdatePwdActivity>(p, row(p, "修改登录密码"))
        // Each triple holds the new password, the repeat and the expected toast: empty, five
        // characters (below the 6 to 20 range), a mismatch, then a valid pair that saves and
        // closes the screen.
        for ((first, again, said) in listOf(Triple("", "", "请输入新密码!"), Triple("12345", "12345", "密码位数在6~20之间!"),
                Triple("abcdef", "abcdeg", "新密码两次输入不一致!"), Triple("abcdef", "abcdef", "修改成功"))) {
            pwd.newPwd!!.setText(first)
            pwd.aginPwd!!.setText(again)
            textView(pwd.window.decorView, "确定").performClick()
            untilToast(said)
        }
        assertTrue(pwd.isFinishing)
        // Signing in with the new password shows that it was saved.
        signIn(password = "abcdef")
    }

    @Test
    fun settingsClearTheCacheCheckTheVersionAndLogOut() {
        val main = userCentre()
        // Puts 4096 bytes in Glide's default disk cache folder, which the screen reports as 4.00KB
        // (4096 / 1024).
        File(main.cacheDir, "image_manager_disk_cache").apply { mkdirs() }.resolve("cached").writeBytes(ByteArray(4096))
        val settings = open<UC_SettingActivity>(main, imageOf(main.window.decorView, R.mipmap.ic_uc_setting))
        val size = settings.cacheText!!.text.toString()
        assertTrue(size, size.startsWith("4.0") && size.endsWith("KB"))
        row(settings, "清除缓存").performClick()
        yes()
        untilToast("清除成功!")
        // An emptied folder holds fewer than 1024 bytes, so the size prints in bytes.
        assertEquals("0B", settings.cacheText!!.text.toString())

        row(settings, "当前版本").performClick()
        untilToast("已是最新版本")
        // With no newer release the check only toasts; raising versionCode to 3 makes the next
        // check offer an update titled with the new version name.
        server.data.getAsJsonObject("update").apply { addProperty("versionCode", 3); addProperty("versionName", "1.2") }
        row(settings, "当前版本").performClick()
        until("the update offer") { shadowOf(dialog()).title == "发现新版本 V1.2" }

        row(settings, "退出登录").performClick()
        yes()
        assertEquals(LoginActivity::class.java.name, started(settings).component!!.className)
        assertFalse(UserUtils.getInstance().isLogin())
    }

    @Test
    fun feedbackNeedsTextThenSendsItWithFiveImages() {
        val main = userCentre()
        val settings = open<UC_SettingActivity>(main, imageOf(main.window.decorView, R.mipmap.ic_uc_setting))
        val fb = open<UC_FeekBackActivity>(settings, row(settings, "功能反馈"))
        val save = imageOf(fb.window.decorView, R.mipmap.ic_feekback_save)
        save.performClick()
        assertEquals("请填写您的建议!", toast())
        fb.editText!!.setText("希望增加夜间模式")
        imageOf(fb.window.decorView, R.mipmap.ic_feekback_add).performClick()
        choose(0)
        pickImages(fb, *Array(5) { 200 to 200 })
        textView(fb.window.decorView, "上传图片(5/5)")
        save.performClick()
        untilToast("提交成功，感谢您的反馈")
        assertTrue(fb.isFinishing)
        val sent = member.getAsJsonArray("feedback")[0].asJsonObject
        assertEquals("希望增加夜间模式", sent["feedback"].asString)
        // The five upload paths reach the server as one comma-joined string.
        assertEquals(5, sent["upload_path"].asString.split(",").size)
    }
}
