/*
 * Tests the two web screens. openEditor pastes a link into main's first EditText and taps the
 * open-editor image, then builds EditWebViewActivity from the intent that tap started. Tests call
 * the WebViewClient's onPageFinished and the WebChromeClient's onShowFileChooser directly, then
 * check loaded URLs, callbacks and started intents. They cover the key sent by javascript after
 * loading, a picked or cancelled image, and the VIP screen opened by pay and upgrade pages with
 * the invite code seen earlier. The share button is shown only on article view pages.
 */
package com.fensania.bianjie

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.widget.EditText
import com.fensania.bianjie.home.H_VipLevelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebTest : AppTest() {
    /**
     * The editor address expected for the pasted link; its fields are joined with "##".
     */
    private val parse = "http://editor.example/index/article/parselUrl##wx_url=http://mp.example/s/abc##platform=android"

    /** The editor as the home screen opens it for a pasted link. */
    private fun openEditor(main: MainActivity): EditWebViewActivity {
        (findView(main.window.decorView) { it is EditText } as EditText).setText("http://mp.example/s/abc")
        imageOf(main.window.decorView, R.mipmap.ic_open_editor).performClick()
        return Robolectric.buildActivity(EditWebViewActivity::class.java, started(main)).setup().get()
    }

    @Test
    fun pageScreenLoadsTheUrlItIsGiven() {
        val main = signIn()
        (imageOf(main.window.decorView, R.mipmap.ic_h_teachvedio).parent as View).performClick()
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started(main)).setup().get()
        // The page screen loads the address from the intent it was started with, here the
        // teaching-video guide.
        assertEquals("http://editor.example/index/guide/teachvideo.html", shadowOf(page.webView).lastLoadedUrl)
        imageOf(page.window.decorView, R.mipmap.ic_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun editorLoadsItsPageSendsTheKeyWhenItFinishesAndPicksAnImage() {
        val editor = openEditor(signIn())
        val web = shadowOf(editor.webView)
        assertEquals("http://webapp.example/collectSendKey.html", web.lastLoadedUrl)
        web.webViewClient.onPageFinished(editor.webView, "http://webapp.example/collectSendKey.html")
        // Once the key page finishes, the editor calls collectSendKey with the uid and the parse
        // address joined by "##".
        assertEquals("javascript:collectSendKey('u1001##$parse')", web.lastLoadedUrl)

        var picked: List<Uri>? = null
        assertTrue(web.webChromeClient!!.onShowFileChooser(editor.webView, ValueCallback { picked = it.toList() }, null))
        val chooser = shadowOf(editor).nextStartedActivityForResult
        val get = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(get.action, get.type))
        val image = Uri.parse("content://media/external/images/media/7")
        // The chosen image's URI, returned as the chooser's result, reaches the callback as a
        // one-item list.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked)

        // It starts non-null, so the null afterwards proves the callback ran on cancel with null.
        var cancelled: Array<Uri>? = arrayOf()
        web.webChromeClient!!.onShowFileChooser(editor.webView, ValueCallback { cancelled = it }, null)
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(cancelled)
    }

    @Test
    fun editorOpensTheVipScreenForPayAndUpgradePages() {
        val main = signIn()
        val pay = openEditor(main)
        val client = shadowOf(pay.webView).webViewClient
        // The invite page alone starts nothing and does not finish the editor.
        client.onPageFinished(pay.webView, "http://editor.example/index/invited/invited_code/INV1001/from/app")
        assertFalse(pay.isFinishing)
        // The pay page opens the VIP screen with the code from the invite page before it, and
        // finishes the editor.
        client.onPageFinished(pay.webView, "http://editor.example/index/charge/pay/pay_id/11")
        val vip = started(pay)
        assertEquals(H_VipLevelActivity::class.java.name, vip.component!!.className)
        assertEquals("INV1001", vip.getStringExtra("code"))
        assertTrue(pay.isFinishing)

        val upgrade = openEditor(main)
        // The upgrade page needs no invite code to open the VIP screen.
        shadowOf(upgrade.webView).webViewClient.onPageFinished(upgrade.webView, "http://editor.example/index/upgradeVip/is_upgrade/1")
        assertEquals(H_VipLevelActivity::class.java.name, started(upgrade).component!!.className)
        assertTrue(upgrade.isFinishing)

        val last = openEditor(main)
        shadowOf(last.webView).webViewClient.run {
            // Within this editor the invite page loaded before the pay page supplies the code, so
            // the VIP screen gets "INV1003".
            onPageFinished(last.webView, "http://editor.example/index/invited/invited_code/INV1003")
            onPageFinished(last.webView, "http://editor.example/index/charge/pay/pay_id/11")
        }
        assertEquals("INV1003", started(last).getStringExtra("code"))
    }

    @Test
    fun editorSharesTheArticleItShows() {
        val images = webImages()
        val editor = openEditor(signIn())
        val web = editor.webView!!
        val client = shadowOf(web).webViewClient
        val share = imageOf(editor.window.decorView, R.mipmap.ic_share)
        // The share button stays invisible until an article view page finishes loading.
        assertEquals(View.INVISIBLE, share.visibility)
        client.onPageFinished(web, "http://editor.example/index/article/view/id/9999")
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()
        // Article id 9999 does not exist, so sharing only toasts "文章不存在".
        untilToast("文章不存在")

        client.onPageFinished(web, "http://editor.example/index/article/view/id/101")
        share.performClick()
        until("the share panel") { editor.sharePW!!.isShowing }
        // This panel view copies the article's view address to the clipboard and confirms with a
        // toast.
        editor.sharePW!!.contentView.findViewById<View>(2368597).performClick()
        assertEquals("复制链接成功！", toast())
        assertEquals("http://editor.example/index/article/view/id/101", clipboard(editor))

        share.performClick()
        until("the share panel") { editor.sharePW!!.isShowing }
        // This panel view starts a chooser whose text is the title, summary and address, each on
        // its own line.
        editor.sharePW!!.contentView.findViewById<View>(2368592).performClick()
        val sent = started(editor, "the share").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("十个提升文章阅读量的方法\n阅读量从标题开始\nhttp://editor.example/index/article/view/id/101", sent.getStringExtra(Intent.EXTRA_TEXT))
        // The article's image address must appear among the web images collected during the share.
        assertTrue(images.contains("http://img.example/101.jpg"))
        assertEquals("分享成功", toast())
        // After sharing, the editor runs shareCount() in the page and closes the panel.
        assertEquals("javascript:shareCount()", shadowOf(web).lastLoadedUrl)
        assertFalse(editor.sharePW!!.isShowing)

        // An edit page hides the share button again, and nothing is started.
        client.onPageFinished(web, "http://editor.example/index/article/edit/id/101")
        assertEquals(View.INVISIBLE, share.visibility)
        assertNull(shadowOf(editor).nextStartedActivity)
    }
}
