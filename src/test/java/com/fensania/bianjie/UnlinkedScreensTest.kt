/*
 * Launches screens directly rather than by navigation. The zzbao record refuses an unknown member
 * with a toast, and lists member 1001's two entries. Strategy loads its guide page into a WebView,
 * and a view on it opens the achievement screen. Speed-up shows the friend count passed in its
 * "vips" extra, and its friend entry opens share ads. The teacher video screen opens with an empty
 * layout.
 */
package com.fensania.bianjie

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.webkit.WebView
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.home.H_ShareAdsActivity
import com.fensania.bianjie.home.H_TeacherVedioActivity
import com.fensania.bianjie.zzbao.Z_SpeedUpActivity
import com.fensania.bianjie.zzbao.Z_StrategyActivity
import com.fensania.bianjie.zzbao.Z_ZzBaoRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import track.com.pandaeyes.common.UserUtils

class UnlinkedScreensTest : AppTest() {

    @Test
    fun zzbaoRecordListsTheMembersEntries() {
        // Login ID "404" belongs to no member, so the record screen only toasts "用户不存在".
        UserUtils.instance.saveUserLoginID("u404", "404")
        launch<Z_ZzBaoRecordActivity>()
        untilToast("用户不存在")

        // Logging out first keeps the unknown member's login from carrying into the second launch.
        UserUtils.instance.logOut()
        UserUtils.instance.saveUserLoginID("u1001", "1001")
        val record = launch<Z_ZzBaoRecordActivity>()
        val rows = record.findViewById<RecyclerView>(1)
        // The test waits for both the adapter's two entries and two laid-out rows before reading
        // them.
        until("two entries") { rows.adapter?.itemCount == 2 && rows.childCount == 2 }
        // A row reads title, time and signed amount, in that order; the second entry's amount is
        // "+0.75".
        assertEquals(listOf("卒子宝领取", "2018-06-08 09:00:00", "+1.5"), texts(rows.getChildAt(0)))
        assertEquals("+0.75", texts(rows.getChildAt(1)).last())
    }

    @Test
    fun strategyLoadsItsPageAndSpeedUpShowsTheFriendsAndInvites() {
        val strategy = launch<Z_StrategyActivity>()
        assertEquals("https://app.example/index/guide/bao.html", shadowOf(strategy.findViewById<WebView>(1)).lastLoadedUrl)
        strategy.findViewById<android.view.View>(2368592).performClick()
        assertEquals(H_AchievementActivity::class.java.name, started(strategy).component!!.className)

        // The "vips" extra is put straight into the text, so "8" gives "您已有8个好友".
        val speedUp = launch<Z_SpeedUpActivity>(Intent().putExtra("vips", "8"))
        assertEquals("您已有8个好友", texts(speedUp.findViewById(R.id.vips)).single())
        (imageOf(speedUp.window.decorView, R.mipmap.zzbao_friend).parent as ViewGroup).performClick()
        assertEquals(H_ShareAdsActivity::class.java.name, started(speedUp).component!!.className)
    }

    @Test
    fun teacherVideoOpensWithAnEmptyLayout() {
        val video = launch<H_TeacherVedioActivity>()
        // The first child of the content frame is the layout's root, which must have no children.
        assertEquals(0, (video.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).childCount)
    }
}
