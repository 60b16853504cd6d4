/*
 * Checks the signed-in main screen against the member that the server holds. Image requests are
 * captured through webImages, which must be registered before signIn so that Glide fetches from
 * it. The tests cover the avatar and banner loads, the pasted-link editor entry with its
 * empty-input toast, each Home tile's target screen, and the third tab's fragment. Every
 * navigation is checked through the next intent the main activity started.
 */
package com.fensania.bianjie

import android.view.View
import android.widget.EditText
import com.fensania.bianjie.fragment.BJBFragment
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.home.H_ConnectionsActivity
import com.fensania.bianjie.home.H_ShareAdsActivity
import com.fensania.bianjie.home.H_SmallCardActivity
import com.fensania.bianjie.home.H_VipLevelActivity
import com.gc.flashview.FlashView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun homeShowsTheStoredMemberAndItsAvatarOpensAchievements() {
        val images = webImages()
        val main = signIn()
        val banner = main.findViewById<FlashView>(2368624)
        // Three loads are expected: one avatar and two banner images.
        until("avatar and banner images") { images.size == 3 }
        // Sorted, because the fetches finish in no fixed order and the list records them as they
        // load.
        assertEquals(listOf("http://img.example/avatar/1001.jpg", "http://img.example/banner/1.jpg", "http://img.example/banner/2.jpg"), images.sorted())
        // The banner pages match the two banner URLs fetched above.
        assertEquals(2, banner.viewPager.adapter!!.count)
        main.findViewById<View>(1).performClick()
        assertEquals(H_AchievementActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun pastedLinkOpensTheEditorAndAnEmptyOneAsksForIt() {
        val main = signIn()
        val root = main.window.decorView
        val open = imageOf(root, R.mipmap.ic_open_editor)
        val input = findView(root) { it is EditText } as EditText
        // Input of spaces alone counts as empty and only shows the toast, with no editor started.
        input.setText("   ")
        open.performClick()
        assertEquals("请输入微信链接!", toast())
        input.setText(" http://mp.example/s/abc ")
        open.performClick()
        val editor = started(main)
        assertEquals(EditWebViewActivity::class.java.name, editor.component!!.className)
        // The pasted link reaches the URL with its surrounding spaces trimmed, joined with the
        // platform by the ## separators.
        assertEquals("http://editor.example/index/article/parselUrl##wx_url=http://mp.example/s/abc##platform=android", editor.getStringExtra("url"))
        assertEquals("u1001", editor.getStringExtra("uid"))
    }

    @Test
    fun eachHomeTileOpensItsScreen() {
        val main = signIn()
        val root = main.window.decorView
        val tiles = listOf(R.mipmap.ic_h_viplevel to H_VipLevelActivity::class.java, R.mipmap.ic_h_teachvedio to WebViewActivity::class.java,
            R.mipmap.ic_h_smallcard to H_SmallCardActivity::class.java, R.mipmap.ic_h_cj to H_AchievementActivity::class.java,
            R.mipmap.ic_h_ads to H_ShareAdsActivity::class.java, R.mipmap.ic_h_connects to H_ConnectionsActivity::class.java)
        // started takes the next pending intent on each pass, so each tile is checked against its
        // own screen.
        for ((image, screen) in tiles) {
            (imageOf(root, image).parent as View).performClick()
            assertEquals(screen.name, started(main).component!!.className)
        }
    }

    @Test
    fun bjbTabShowsItsImageAndItsAvatarOpensAchievements() {
        val main = signIn()
        main.tabs[2].performClick()
        // single() also asserts that exactly one BJBFragment is attached after the tab switch.
        val page = main.supportFragmentManager.fragments.filterIsInstance<BJBFragment>().single()
        assertTrue(imageOf(page.view!!, R.mipmap.ic_bjb_none).isShown)
        page.avator!!.performClick()
        assertEquals(H_AchievementActivity::class.java.name, started(main).component!!.className)
    }
}
