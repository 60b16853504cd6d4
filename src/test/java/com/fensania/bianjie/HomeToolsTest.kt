/*
 * Covers the screens reached from the Home tiles: achievements, harvest lists, platform rewards,
 * connections, the promo poster and the small card. Each test signs in, taps a tile found by its
 * image, and builds the started activity through opened. It then waits on the main looper for the
 * server's answers. Paged lists go through loadMore, which expects page two and then a page that
 * adds nothing. Some tests change the server's member data mid-test to check reloads and saved
 * edits. The io scheduler swapped in one test is reset after each test.
 */
package com.fensania.bianjie

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fensania.bianjie.child.C_HarvestActivity
import com.fensania.bianjie.child.C_HistoryArticleActivity
import com.fensania.bianjie.child.C_PlatformRewardActivity
import com.fensania.bianjie.fragment.HarvestListFragment
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.home.H_ConnectionsActivity
import com.fensania.bianjie.home.H_ShareAdsActivity
import com.fensania.bianjie.home.H_SmallCardActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeToolsTest : AppTest() {

    /**
     * Waits for the next intent started from the given activity, checks that it targets T, and
     * builds and sets up that activity.
     */
    private inline fun <reified T : Activity> opened(from: Activity): T {
        val intent = started(from, T::class.java.simpleName)
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Taps the tile or row that shows the image. */
    private fun tap(from: Activity, image: Int) = (imageOf(from.window.decorView, image).parent as View).performClick()

    /** Signs in and taps a Home tile. */
    private inline fun <reified T : Activity> fromHome(tile: Int): T = signIn().let { tap(it, tile); opened(it) }

    /**
     * Zero while the list has no adapter yet.
     */
    private fun rows(list: RecyclerView) = list.adapter?.itemCount ?: 0


    /** Scrolls the list to its end until page 2 is in, then until no page 3 is found. */
    private fun loadMore(list: RecyclerView, all: Int) {
        // Scrolls again on every poll, so a scroll that came before the rows arrived is not the
        // only try.
        until("page 2") { scrollToEnd(list); rows(list) == all }
        until("the end of the list") { scrollToEnd(list); toast() == "没有更多数据" }
        // The last empty page must not have appended anything.
        assertEquals(all, rows(list))
    }

    /**
     * Undoes the trampoline io scheduler that the harvest test installs.
     */
    @After
    fun requestsOffTheMainThreadAgain() = RxJavaPlugins.reset()

    @Test
    fun achievementsShowTheCountsAndOpenTheirFourScreens() {
        val ach = fromHome<H_AchievementActivity>(R.mipmap.ic_h_cj)
        // The article count comes from the server data, so it follows the data file rather than a
        // fixed number.
        val counts = mapOf(R.id.H_AchievementActivityLabelName to "普通会员", R.id.H_AchievementActivityLabelUserName to "张三",
            R.id.H_AchievementActivityLabelReadTimes to "3250", R.id.H_AchievementActivityLabelSharedTimes to "128",
            R.id.H_AchievementActivityLabelInvitedOrders to "1", R.id.H_AchievementActivityLabelArticleCount to member.getAsJsonArray("articles").size().toString(),
            R.id.H_AchievementActivityLabelInvitedCount to "2", R.id.H_AchievementActivityLabelRewardPlatform to "15.00")
        // The counts arrive by request, so the test waits until all eight labels match at once.
        until("the counts") { counts.all { (id, text) -> ach.findViewById<TextView>(id).text.toString() == text } }
        // Each tap must start exactly the screen checked next; opened consumes that intent before
        // the following tap.
        tap(ach, R.mipmap.ic_cj_wenzhang)
        opened<C_HistoryArticleActivity>(ach)
        tap(ach, R.mipmap.ic_cj_renmai)
        opened<H_ConnectionsActivity>(ach)
        tap(ach, R.mipmap.ic_cj_shouhuo)
        opened<C_HarvestActivity>(ach)
        tap(ach, R.mipmap.ic_cj_jiangli)
        opened<C_PlatformRewardActivity>(ach)
    }

    @Test
    fun harvestTabsSwitchBetweenTheLevelsPagedLists() {
        val ach = fromHome<H_AchievementActivity>(R.mipmap.ic_h_cj)
        // page 1 is asked for twice (on show and by autoRefresh): requests run in turn, so its answers come in the order asked
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        tap(ach, R.mipmap.ic_cj_shouhuo)
        val harvest = opened<C_HarvestActivity>(ach)
        val root = harvest.window.decorView
        // Re-read on each call, since the fragments attach after the activity starts; keyed by
        // each fragment's level, "1" or "2".
        val pages = { harvest.supportFragmentManager.fragments.filterIsInstance<HarvestListFragment>().associateBy { it.level } }
        val lists = { pages().mapValues { it.value.recyclerView!! } }
        until("both levels") { lists().size == 2 }
        // the autoRefresh is due: both answers are in before paging on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Waits for the refresh to finish, so that loadMore does not page on during a refresh.
        until("level 1 rows") { !pages()["1"]!!.erLayout!!.isRefreshing && texts(lists()["1"]!!).containsAll(listOf("李四开通VIP", "2018-06-08 10:00:00", "¥19.80")) }
        // Level one holds 12 rows across two pages.
        loadMore(lists()["1"]!!, 12)

        val tabs = listOf(textView(root, "一级人脉"), textView(root, "二级人脉"))
        tabs[1].performClick()
        // Level two has one row, and its list must be shown after the tab switch.
        until("level 2") { rows(lists()["2"]!!) == 1 && lists()["2"]!!.isShown && texts(lists()["2"]!!).contains("赵六开通VIP") }
        assertTrue(tabs[1].isSelected && !tabs[0].isSelected)
        tabs[0].performClick()
        // Switching back only needs level one's list to be visible again.
        until("level 1 again") { lists()["1"]!!.isShown }
        assertTrue(tabs[0].isSelected && !tabs[1].isSelected)
    }

    @Test
    fun platformRewardsArePaged() {
        val ach = fromHome<H_AchievementActivity>(R.mipmap.ic_h_cj)
        tap(ach, R.mipmap.ic_cj_jiangli)
        val rewards = opened<C_PlatformRewardActivity>(ach)
        val list = rewards.recyclerView!!
        until("page 1") { texts(list).containsAll(listOf("文章被分享奖励", "2018-06-08", "¥5.00")) }
        // Platform rewards hold 11 rows across two pages.
        loadMore(list, 11)
    }

    @Test
    fun connectionsArePagedAndPullToRefreshReloadsTheFirstPage() {
        val connections = fromHome<H_ConnectionsActivity>(R.mipmap.ic_h_connects)
        val list = connections.recyclerView!!
        until("page 1") { texts(list).containsAll(listOf("李四", "VIP1年", "时间: 2018-06-08", "1002", "lisi_wx", "13800000002")) }
        loadMore(list, 11)

        // Removes the first invited entry from the server data, so that the reload below can be
        // told apart from the old page.
        member.getAsJsonArray("invited").remove(0)
        list.scrollBy(0, -100000)
        // Scrolls to the top first, then drags downward by 200 pixels over that view to refresh.
        drag(connections.findViewById(2368640), 10f, 210f)
        // Page one is again 10 rows, and the removed entry's phone number is gone.
        until("page 1 anew") { rows(list) == 10 && !texts(list).contains("13800000002") }
    }

    @Test
    fun promoPosterSharesTheInviteLink() {
        // Registered so the avatar fetch answers with a picture instead of leaving the
        // placeholder.
        webImages()
        val poster = fromHome<H_ShareAdsActivity>(R.mipmap.ic_h_ads)
        assertEquals("http://promo.example/collectSendKey.html", shadowOf(poster.findViewById<WebView>(1)).lastLoadedUrl)
        val avatar = poster.findViewById<ImageView>(R.id.avatar)
        // Waits until the avatar drawable is no longer the launcher placeholder.
        until("the avatar") { avatar.drawable != null && shadowOf(avatar.drawable).createdFromResId != R.mipmap.ic_launcher }

        val link = "http://promo.example/index/article/promotion.html?invited_code=INV1001"
        imageOf(poster.window.decorView, R.mipmap.ic_share).performClick()
        // The share button opens the popup, whose two items are tried in turn.
        assertTrue(poster.sharePW!!.isShowing)
        poster.sharePW!!.contentView.findViewById<View>(2368592).performClick()
        // This item hands the invite link to the share sheet and closes the popup.
        assertEquals(link, sharedText(poster))
        assertFalse(poster.sharePW!!.isShowing)
        poster.sharePW!!.contentView.findViewById<View>(2368597).performClick()
        // The other item copies the same link and confirms with a toast.
        assertEquals("复制链接成功！", toast())
        assertEquals(link, clipboard(poster))
    }

    @Test
    fun smallCardLoadsEditsSharesAndOpensTheQrScreen() {
        webImages()
        val card = fromHome<H_SmallCardActivity>(R.mipmap.ic_h_smallcard)
        val root = card.window.decorView
        // Waits for every card field to show: name, contact details, email and the three sections.
        until("the card") { texts(root).containsAll(listOf("张三", "zhangsan_wx", "13800000001", "10001", "zhangsan@mail.example",
            "专注内容营销", "十年广告经验", "寻找渠道合作")) }
        val qr = card.findViewById<ImageView>(R.id.qrIV)
        until("the QR placeholder") { qr.drawable != null }
        imageOf(root, R.mipmap.ic_share).performClick()
        card.sharePW!!.contentView.findViewById<View>(2368592).performClick()
        // The shared text joins the name, the profile and the card URL with newlines.
        assertEquals("张三\n专注内容营销\nhttp://smallcard.example/index/article/personal/profile_id/1001.html", sharedText(card))
        card.sharePW!!.contentView.findViewById<View>(2368597).performClick()
        assertEquals("http://smallcard.example/index/article/personal/profile_id/1001.html", clipboard(card))
        // Drops the avatar and renames the member on the server; a fresh activity must show the
        // new name and still share without an avatar.
        member["info"].asJsonObject.apply { remove("head_img"); addProperty("user_name", "李四") }
        val bare = launch<H_SmallCardActivity>()
        until("the card with no avatar") { texts(bare.window.decorView).contains("李四") }
        imageOf(bare.window.decorView, R.mipmap.ic_share).performClick()
        bare.sharePW!!.contentView.findViewById<View>(2368592).performClick()
        assertEquals("李四\n专注内容营销\nhttp://smallcard.example/index/article/personal/profile_id/1001.html", sharedText(bare))

        // Each entry gives a section's title, its server key and the toast shown when it is left
        // empty.
        for ((title, key, empty) in listOf(Triple("个人简介", "profile", "请输入您的个人简介!"),
                Triple("我的优势", "resoure_advantage", "请输入您的优势!"), Triple("我需要的资源", "needs_information", "请输入您的资源!"))) {
            val row = textView(root, title).parent as ViewGroup
            val edit = row.getChildAt(1)
            // The section's EditText is the sibling right after its title row, and the edit toggle
            // is the row's second child.
            val field = (row.parent as ViewGroup).run { getChildAt(indexOfChild(row) + 1) } as EditText
            assertFalse(field.isEnabled)
            edit.performClick()
            // The first tap turns editing on.
            assertTrue(field.isEnabled)
            field.setText("")
            edit.performClick()
            // Saving an empty field shows the section's own toast instead of a request.
            assertEquals(empty, toast())
            field.setText("新的$title")
            edit.performClick()
            untilToast("修改成功")
            assertFalse(field.isEnabled || edit.isSelected)
            // A saved edit turns editing off, clears the toggle's selected state and writes the
            // server key.
            assertEquals("新的$title", member["info"].asJsonObject[key].asString)
        }

        // The QR image belongs to the first card, whose activity is still there.
        qr.performClick()
        opened<UC_QRCodeActivity>(card)
    }

    /** The text handed on to the system's share sheet. */
    private fun sharedText(from: Activity): String {
        // Waits for the chooser intent; the shared text sits in the inner intent's EXTRA_TEXT.
        val chooser = started(from, "the share sheet")
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }
}
