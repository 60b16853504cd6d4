/*
 * Opens the recommendation tab of main and checks its two categories loaded from the server. Only
 * the first category's list is filled until its tab is chosen. In the first list, row 0 holds a
 * two-page banner and later rows show an article's title, date and count. Tapping a row, its
 * collect icon or its edit icon starts the web screens with addresses built from the article.
 * Picking the second category then fills its list.
 */
package com.fensania.bianjie

import android.support.design.widget.TabLayout
import android.view.View
import com.fensania.bianjie.fragment.RecomentFragment
import com.fensania.bianjie.fragment.RecomentListFragment
import com.gc.flashview.FlashView
import org.junit.Assert.assertEquals
import org.junit.Test

class RecommendTest : AppTest() {

    @Test
    fun eachCategoryListsItsArticlesWhichOpenToReadCollectAndEdit() {
        val main = signIn()
        main.tabs[1].performClick()
        // single() fails the test if the tab hosts no RecomentFragment or more than one.
        val recommend = main.supportFragmentManager.fragments.filterIsInstance<RecomentFragment>().single()
        val tabs = recommend.view!!.findViewById<TabLayout>(R.id.tablayout)
        until("the categories") { tabs.tabCount == 2 }
        assertEquals(listOf("热点", "营销"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        // Sorting by catId makes pages[0] the list of the first category.
        val pages = recommend.childFragmentManager.fragments.filterIsInstance<RecomentListFragment>().sortedBy { it.catId }
        // The test waits for both three adapter items and three laid-out children: the banner row
        // plus the two article rows used below.
        until("the first list") { pages[0].recyclerView!!.adapter?.itemCount == 3 && pages[0].recyclerView!!.childCount == 3 }
        // The second list has no adapter yet, so it is loaded only when its tab is chosen.
        assertEquals(null, pages[1].recyclerView!!.adapter)
        val list = pages[0].recyclerView!!
        assertEquals(2, (findView(list.getChildAt(0)) { it is FlashView } as FlashView).viewPager.adapter!!.count)
        assertEquals(listOf("十个提升文章阅读量的方法", "2018-06-01", "1520"), texts(list.getChildAt(1)))

        (textView(list, "十个提升文章阅读量的方法").parent.parent as View).performClick()
        var intent = started(main)
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("http://editor.example/index/article/view/id/101", intent.getStringExtra("url"))
        imageOf(list.getChildAt(1), R.mipmap.ic_one_caiji).performClick()
        intent = started(main)
        assertEquals(EditWebViewActivity::class.java.name, intent.component!!.className)
        // The collect address joins its fields with "##": the article's wx_url and
        // platform=android. The member's uid travels as its own extra.
        assertEquals("http://editor.example/index/article/parselUrl##wx_url=http://mp.example/s/101##platform=android", intent.getStringExtra("url"))
        assertEquals("u1001", intent.getStringExtra("uid"))
        imageOf(list.getChildAt(2), R.mipmap.ic_one_edit).performClick()
        assertEquals("http://editor.example/index/article/edit/id/102", started(main).getStringExtra("url"))

        (textView(tabs, "营销").parent as View).performClick()
        until("the second list") { pages[1].recyclerView!!.adapter?.itemCount == 2 }
        // The adapter count and the laid-out row count are awaited separately, since rows appear
        // after the data.
        until("its row") { pages[1].recyclerView!!.childCount == 2 }
        assertEquals(listOf("如何写一篇好的产品软文", "2018-06-03", "640"), texts(pages[1].recyclerView!!.getChildAt(1)))
    }
}
