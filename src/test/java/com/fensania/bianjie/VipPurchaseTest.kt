/*
 * Covers buying a VIP membership. The flow runs from the offers screen with the member's banners,
 * through the package list from the server, to an order with a 15-minute countdown. From there
 * come a WeChat pay attempt and the pay-result entry activity. Tests read and change the member's
 * server data through member's "orders" array and "info" object, so one test can add an order and
 * another can check pay status afterwards. detail() opens an order screen and keeps its controller
 * in shown for later destruction. loaded() reads the model Glide was given from the view's tag,
 * and wxPayAnswer() builds an intent that carries a PayResp error code.
 */
package com.fensania.bianjie

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fensania.bianjie.home.H_VipLevelActivity
import com.fensania.bianjie.home.Level_DetailActivity
import com.fensania.bianjie.home.Level_ResultActivity
import com.fensania.bianjie.home.Level_TypeListActivity
import com.fensania.bianjie.wxapi.WXPayEntryActivity
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import track.com.pandaeyes.common.UserUtils
import java.text.SimpleDateFormat
import java.util.Date

class VipPurchaseTest : AppTest() {

    /** The address Glide was asked to load into the view. */
    private fun loaded(view: View): Any? = view.tag?.let { r -> r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r) }


    /**
     * The orders are read anew on each call, so they reflect changes made to member since the last
     * read.
     */
    private fun orders() = member.getAsJsonArray("orders").map { it.asJsonObject }

    /**
     * Null until detail() runs; afterwards it holds the last order screen's controller, so the
     * countdown test can destroy that screen.
     */
    private var shown: ActivityController<Level_DetailActivity>? = null

    /**
     * The order screen is opened with an empty code. Its order counts as loaded once "待支付" appears
     * anywhere on screen.
     */
    private fun detail(payId: String): Level_DetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), Level_DetailActivity::class.java).putExtra("pay_id", payId).putExtra("code", "")
        val detail = Robolectric.buildActivity(Level_DetailActivity::class.java, intent).setup().also { shown = it }.get()
        until("the order") { texts(detail.window.decorView).contains("待支付") }
        return detail
    }

    /** WeChat's answer to a pay request, as the WeChat app sends it; only tests make one. */
    private fun wxPayAnswer(errCode: Int): Intent {
        // PayResp.toBundle writes the error code into the bundle that becomes the intent's extras.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        // The same content string goes into both the content extra and the checksum computed from
        // it, so both must stay in step.
        val content = "weixin://sendresp"
        return Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000D00).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
    }

    @Test
    fun vipOffersShowTheMembersBannersAndOpenThePackages() {
        val main = signIn()
        imageOf(main.window.decorView, R.mipmap.ic_h_viplevel).let { (it.parent as View).performClick() }
        // Tapping the VIP image's parent in main starts the offers screen, which is then built
        // from that started intent.
        val offers = Robolectric.buildActivity(H_VipLevelActivity::class.java, started(main, "the VIP offers")).setup().get()
        // The expected banners are each img_src under info.vip_banners in order, matched against
        // the SVIP banner view and then the VIP one.
        val banners = member.getAsJsonObject("info").getAsJsonArray("vip_banners").map { it.asJsonObject["img_src"].asString }
        assertEquals(banners, listOf(R.id.h_vip_level_svip_banner, R.id.h_vip_level_vip_banner).map { loaded(offers.findViewById<ImageView>(it)) })
        textView(offers.window.decorView, "立即购买SVIP").performClick()
        val svip = started(offers)
        // Opened without a code, the SVIP button passes level "2" and an empty code.
        assertEquals(listOf(Level_TypeListActivity::class.java.name, "2", ""), listOf(svip.component!!.className, svip.getStringExtra("level"), svip.getStringExtra("code")))

        // Opened with code "INV1002", the VIP button passes that code along with level "1".
        val invited = Robolectric.buildActivity(H_VipLevelActivity::class.java, Intent().putExtra("code", "INV1002")).setup().get()
        textView(invited.window.decorView, "立即购买VIP").performClick()
        val vip = started(invited)
        assertEquals(listOf("1", "INV1002"), listOf(vip.getStringExtra("level"), vip.getStringExtra("code")))
    }

    @Test
    fun packageListComesFromTheServerAndOpensAnOrder() {
        UserUtils.instance.saveUserLoginID("u1001", "1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), Level_TypeListActivity::class.java).putExtra("level", "1").putExtra("code", "INV1002")
        val list = Robolectric.buildActivity(Level_TypeListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(2)
        until("two packages") { rows.adapter?.itemCount == 2 && rows.childCount == 2 }
        // The first row's three text views, looked up by their IDs, must read the package name,
        // "99.00" and "199.00".
        assertEquals(listOf("个人VIP一年", "99.00", "199.00"), listOf(0x00242450, 0x00242451, 0x00242452).map { texts(rows.getChildAt(0).findViewById(it))[0] })
        assertTrue(texts(list.window.decorView).containsAll(listOf("个人编界VIP", "个人VIP三年")))
        // Clicking this view in the second row opens the order for pay_id "12", and the invite
        // code passes on unchanged.
        rows.getChildAt(1).findViewById<View>(0x00242453).performClick()
        val order = started(list, "the order")
        assertEquals(listOf(Level_DetailActivity::class.java.name, "12", "INV1002"),
            listOf(order.component!!.className, order.getStringExtra("pay_id"), order.getStringExtra("code")))
    }

    @Test
    fun orderShowsItsDetailsAndWeChatPayFindsNoWeChat() {
        UserUtils.instance.saveUserLoginID("u1001", "1001")
        // Order "11" is the member's only order, so its number and creation time must appear on
        // the detail screen.
        val detail = detail("11")
        val order = orders().single()
        val shown = texts(detail.window.decorView)
        assertTrue(shown.containsAll(listOf("个人VIP会员专享特权", "¥99.00", "个人VIP一年", order["order_sn"].asString, order["create_time"].asString)))
        assertEquals("http://img.example/vip.jpg", loaded(detail.findViewById(2)))
        // The countdown shows 15 minutes less the seconds since create_time. For example, 3 s
        // since creation gives 15:00 − 0:03 = 14:57, which starts with "14:5".
        until("15 minutes less the seconds gone") { detail.findViewById<TextView>(3).text.startsWith("14:5") }

        textView(detail.window.decorView, "微信支付").performClick()
        // No WeChat app exists under Robolectric, so paying only toasts. The order stays unpaid
        // ("0") and the member stays non-VIP.
        untilToast("微信版本不支持！")
        assertEquals(listOf("0"), orders().map { it["pay_status"].asString })
        assertEquals("0", member.getAsJsonObject("info")["is_vip"].asString)
    }

    @Test
    fun countdownRunsToTheEndOfTheFifteenMinutesThenCloses() {
        UserUtils.instance.saveUserLoginID("u1001", "1001")
        // The order is dated (15 × 60 − 5) × 1000 = 895000 ms ago, so only about 5 seconds of its
        // 15 minutes remain.
        val created = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - (15 * 60 - 5) * 1000))
        member.getAsJsonArray("orders").add(JsonObject().apply {
            for ((k, v) in listOf("order_sn" to "BJ-old", "pay_id" to "21", "label" to "豪华SVIP一年", "total_needpay" to "299.00",
                    "origin_needpay" to "599.00", "create_time" to created, "pay_status" to "0")) addProperty(k, v)
            // The new order reuses the server's "orderImages" entry for its images.
            add("imgs", server.data["orderImages"])
        })
        val detail = detail("21")
        assertTrue(texts(detail.window.decorView).containsAll(listOf("豪华SVIP会员专享特权", "BJ-old")))
        assertEquals("http://img.example/svip.jpg", loaded(detail.findViewById(2)))
        // After the first tick the text is under ten seconds, so it must read "00:0x".
        until("the first tick") { detail.findViewById<TextView>(3).text != "00:00" }
        assertTrue(detail.findViewById<TextView>(3).text.startsWith("00:0"))
        // The wait allows up to 6000 ms, covering the roughly 5 s left, for the screen to finish
        // at zero.
        until("the screen to close", 6000) { detail.isFinishing }
        // After the screen is destroyed, 1.5 s of real time and an idle looper must leave the text
        // unchanged, so the countdown stops with the activity.
        shown!!.destroy()
        val left = detail.findViewById<TextView>(3).text.toString()
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(left, detail.findViewById<TextView>(3).text.toString())
    }

    @Test
    fun payResultOpensOnlyOnSuccessWithTheOrderHandedOver() {
        val app = RuntimeEnvironment.getApplication()
        // The entry activity must be exported in the manifest, since another app starts it.
        assertTrue(app.packageManager.getActivityInfo(android.content.ComponentName(app, WXPayEntryActivity::class.java), 0).exported)
        // An intent with no pay answer just finishes the screen.
        val notWeChat = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get()
        assertTrue(notWeChat.isFinishing)
        // A success answer with no order handed over finishes without starting anything.
        val unhanded = Robolectric.buildActivity(WXPayEntryActivity::class.java, wxPayAnswer(0)).setup().get()
        assertTrue(unhanded.isFinishing)
        assertNull(shadowOf(unhanded).nextStartedActivity)

        UserUtils.instance.saveUserLoginID("u1001", "1001")
        // The order screen's currentObj is handed over; success can open the result only after
        // this.
        WXPayEntryActivity.setWxPayPojo(detail("11").currentObj)
        // Error codes −2 and −1 give the cancelled and failed toasts, and each finishes without
        // starting anything.
        for ((errCode, message) in listOf(-2 to "支付已取消", -1 to "支付失败")) {
            val failed = Robolectric.buildActivity(WXPayEntryActivity::class.java, wxPayAnswer(errCode)).setup().get()
            assertEquals(message, toast())
            assertTrue(failed.isFinishing)
            assertNull(shadowOf(failed).nextStartedActivity)
        }
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java, wxPayAnswer(0)).setup().get()
        val result = started(paid, "the result screen")
        assertEquals(Level_ResultActivity::class.java.name, result.component!!.className)
        val screen = Robolectric.buildActivity(Level_ResultActivity::class.java, result).setup()
        val order = orders().single()
        // The result screen shows success, the price, the VIP grant and the order number taken
        // from the server's order.
        assertTrue(texts(screen.get().window.decorView).containsAll(listOf("支付成功", "¥99.00", "成功获取\"VIP资格\"", order["order_sn"].asString)))
        textView(screen.get().window.decorView, "完成").performClick()
        assertTrue(screen.get().isFinishing)
        // Once the result screen is destroyed, a further success answer starts nothing. The
        // server's order still reads "0", so no payment was recorded.
        screen.destroy()
        val again = Robolectric.buildActivity(WXPayEntryActivity::class.java, wxPayAnswer(0)).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
        assertEquals("0", order["pay_status"].asString)
    }
}
