/*
 * Signs in and clicks tabs 1, 2, 3 and 0 in turn, each time waiting until a shown TextView carries
 * the header paired with that tab. It then returns to tab 3 and waits for the member's card with
 * his number and name.
 */
package com.fensania.bianjie

import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test

class MainTest : AppTest() {

    @Test
    fun mainHostsTheFourPagesAndSwitchesBetweenThem() {
        val main = signIn()
        val root = main.window.decorView
        val headers = listOf("热文推荐", "卒子宝", "个人中心", "2018年度最佳网络营销工具")
        // zip pairs tab indexes with headers in order, so tab 1 expects "热文推荐" and tab 0 expects
        // the last header.
        for ((tab, header) in listOf(1, 2, 3, 0).zip(headers)) {
            main.tabs[tab].performClick()
            // The isShown check matters because pages switched away from may still hold their
            // header views.
            until("page ${main.titles[tab]}") { findView(root) { it is TextView && it.text.toString() == header && it.isShown } != null }
        }
        main.tabs[3].performClick()
        until("the member's card") { texts(root).contains("编界号: BJ1001") }
        assertTrue(texts(root).contains("张三"))
    }
}
