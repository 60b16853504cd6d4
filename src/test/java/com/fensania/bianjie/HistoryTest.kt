/*
 * Drives the history-article screen end to end: it signs in, opens achievements from the main
 * screen, then opens the history list from the achievements row. The list is read through its
 * adapter and its laid-out children. The test checks that a second page brings 10 rows to 12 and
 * that a third load adds nothing. It also checks that pulling down reloads only the first page and
 * that a row's links point at its article. A delete cancelled once and then confirmed removes the
 * article both from the list and from the server's data.
 */
package com.fensania.bianjie

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ajguan.library.EasyRefreshLayout
import com.fensania.bianjie.child.C_HistoryArticleActivity
import com.fensania.bianjie.home.H_AchievementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class HistoryTest : AppTest() {

    /**
     * Reads titles from the adapter's data, not from the screen, so rows scrolled out of view
     * still count.
     */
    private fun titles(list: RecyclerView) = (list.adapter as C_HistoryArticleActivity.HistoryListAdapter).data!!.map { it.title }

    @Test
    fun historyPagesRefreshesReadsEditsAndDeletesAfterConfirming() {
        val main = signIn()
        main.findViewById<View>(1).performClick()
        val achievements = Robolectric.buildActivity(H_AchievementActivity::class.java, started(main)).setup().get()
        (textView(achievements.window.decorView, "历史文章").parent.parent as View).performClick()
        val history = Robolectric.buildActivity(C_HistoryArticleActivity::class.java, started(achievements)).setup().get()
        // Lets the new activity's delayed posts come due before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = history.recyclerView!!
        val layout = history.findViewById<EasyRefreshLayout>(R.id.erLayout)
        // Both conditions are needed: getChildAt(0) below needs a laid-out row, not just adapter
        // items.
        until("the first page") { list.adapter?.itemCount == 10 && list.childCount > 0 }
        assertEquals(listOf("我的第一篇文章", "2018-06-05", "12"), texts(list.getChildAt(0)))

        // Scrolling far past the end asks for page two, which adds two rows (10 to 12); waiting
        // for isLoading to clear keeps the next drag from landing mid-load.
        list.scrollBy(0, 10000)
        until("the second page") { list.adapter!!.itemCount == 12 && !layout.isLoading }
        assertEquals(listOf("新品发布预热", "年中总结与展望"), titles(list).drop(10))
        // Dragging upward asks for a third page; the server has none, so a toast shows and the
        // count stays at 12.
        drag(layout, layout.height - 10f, 10f)
        untilToast("没有更多数据")
        assertEquals(12, list.adapter!!.itemCount)
        list.scrollBy(0, -10000)
        // Dragging downward from the top refreshes, and the list is replaced by page one (10
        // rows), not appended to.
        drag(layout, 10f, layout.height - 10f)
        until("the list from its first page") { list.adapter!!.itemCount == 10 && list.childCount > 0 }

        // The same row view is kept for the view, edit and delete clicks that follow.
        val row = list.getChildAt(0)
        row.findViewById<View>(R.id.parent).performClick()
        var intent = started(history)
        assertEquals(WebViewActivity::class.java.name to "http://editor.example/index/article/view/id/9001", intent.component!!.className to intent.getStringExtra("url"))
        row.findViewById<View>(R.id.editBtn).performClick()
        intent = started(history)
        assertEquals(EditWebViewActivity::class.java.name to "http://editor.example/index/article/edit/id/9001", intent.component!!.className to intent.getStringExtra("url"))
        assertEquals("u1001", intent.getStringExtra("uid"))

        row.findViewById<View>(R.id.delBtn).performClick()
        // The negative button cancels, so this first tap must leave the article in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        row.findViewById<View>(R.id.delBtn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        untilToast("删除成功")
        // After deleting, the list is fetched again: it still shows 10 rows because the server has
        // 11 left, and the first title moves up.
        until("the list without it") { titles(list).size == 10 && titles(list)[0] == "夏季新品推荐" }
        assertFalse(titles(list).contains("我的第一篇文章"))
        // The server's member had 12 articles before the delete.
        assertEquals(11, member.getAsJsonArray("articles").size())
    }
}
