package com.fensania.bianjie

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import track.com.pandaeyes.common.UserUtils
import java.io.File

/**
 * Runs the app under Robolectric against the stand-in server, started afresh for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer(File("stubs/server/data.json")).start()
        System.setProperty("bianjie.server", server.url)
    }

    @After
    fun stopServer() = server.stop()

    /** The data file's member (u1001) as the server holds it now. */
    val member: com.google.gson.JsonObject get() = server.data.getAsJsonArray("users")[0].asJsonObject

    /** Glide and its disk cache live in statics that outlast a test: each test starts with new ones. */
    @Before
    fun freshGlide() {
        com.bumptech.glide.Glide::class.java.getDeclaredMethod("tearDown").apply { isAccessible = true }.invoke(null)
        com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper::class.java.getDeclaredField("wrapper").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds: requests answer on
     * other threads, and delayed posts (autoRefresh, frames) come due.
     */
    fun until(what: String, timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun untilToast(text: String) = until("toast \"$text\" (latest: ${toast()})") { toast() == text }

    /** The activity the given one started next, waiting for it. */
    fun started(activity: Activity, what: String = "an activity to start"): Intent {
        var intent: Intent? = null
        until(what) { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Every text the view shows, depth first. */
    fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is EditText -> listOf(view.text.toString())
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun textView(root: View, text: String): TextView = findView(root) { it is TextView && it.text.toString() == text } as TextView?
        ?: throw AssertionError("no view shows \"$text\" in ${texts(root)}")

    fun findView(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Signs in as the data file's member through the login screen, as a user would. */
    fun signIn(phone: String = "13800000001", password: String = "123456"): MainActivity {
        val login = launch<LoginActivity>()
        login.findViewById<EditText>(1).setText(phone)
        login.findViewById<EditText>(2).setText(password)
        login.onClick(null)
        val main = started(login, "MainActivity after login")
        check(main.component?.className == MainActivity::class.java.name)
        check(UserUtils.getInstance().isLogin())
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
    }
}

/** The view showing the given image resource, as a user finds a button by its picture. */
fun imageOf(root: View, resId: Int): View = AppTestViews.image(root, resId)

object AppTestViews {
    fun image(view: View, resId: Int): View {
        val found = all(view).firstOrNull {
            it is android.widget.ImageView && it.drawable != null && shadowOf(it.drawable).createdFromResId == resId
        }
        return found ?: throw AssertionError("no image $resId shown")
    }

    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}

/**
 * The web the images live on, for Glide: every image URL the app asks for answers with a small
 * picture. Returns the URLs asked for, in order.
 */
fun webImages(): List<String> {
    val asked = java.util.Collections.synchronizedList(ArrayList<String>())
    val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, 1), "png", it) }.toByteArray()
    com.bumptech.glide.Glide.get(org.robolectric.RuntimeEnvironment.getApplication()).register(
        com.bumptech.glide.load.model.GlideUrl::class.java, java.io.InputStream::class.java,
        object : com.bumptech.glide.load.model.ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream> {
            override fun build(context: android.content.Context, factories: com.bumptech.glide.load.model.GenericLoaderFactory) =
                com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream> { url, _, _ ->
                    object : com.bumptech.glide.load.data.DataFetcher<java.io.InputStream> {
                        override fun loadData(priority: com.bumptech.glide.Priority) = java.io.ByteArrayInputStream(png).also { asked.add(url.toStringUrl()) }
                        override fun cleanup() {}
                        override fun getId() = url.toStringUrl()
                        override fun cancel() {}
                    }
                }
            override fun teardown() {}
        })
    return asked
}

/** Answers the picker or camera the activity asked for with new PNG images of the given sizes, as a user picks them; the answer goes to `into` when the activity was recreated meanwhile. */
fun pickImages(activity: Activity, vararg sizes: Pair<Int, Int>, into: Activity = activity) {
    val asked = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("no picker was started")
    val uris = sizes.map { (w, h) ->
        val file = File.createTempFile("picked", ".png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file)
        android.net.Uri.fromFile(file)
    }
    val answer = Intent().setData(uris[0])
    if (uris.size > 1) answer.clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
    shadowOf(into).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, answer)
}

/** The text the activity last put on the clipboard. */
fun clipboard(activity: Activity) = (activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).text.toString()

/** Scrolls the list to its end, as a finger would (load more). */
fun scrollToEnd(list: android.support.v7.widget.RecyclerView) = list.scrollBy(0, 100000)

/** A finger dragged over the view from one height to another, then lifted. */
fun drag(view: View, fromY: Float, toY: Float) {
    val t = android.os.SystemClock.uptimeMillis()
    for ((action, y) in listOf(android.view.MotionEvent.ACTION_DOWN to fromY, android.view.MotionEvent.ACTION_MOVE to (fromY + toY) / 2,
            android.view.MotionEvent.ACTION_MOVE to toY, android.view.MotionEvent.ACTION_UP to toY)) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, view.width / 2f, y, 0))
    }
}
