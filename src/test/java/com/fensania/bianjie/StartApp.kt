/*
 * Starts a StubServer from stubs/server/data.json and publishes its URL in the "bianjie.server"
 * system property. Robolectric then creates the application, and the test looks up the manifest's
 * launcher activity and builds it visible. After letting the main looper run for 500 ms, it writes
 * the decor view to target/screen.png, but only under native graphics. It then prints what the
 * visible views show and stops the server.
 */
package com.fensania.bianjie

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/**
 * The start (README): the host's part. It starts the stand-in server, lets Robolectric create the
 * application from the manifest and launch its launcher activity, and shows the screen: a PNG in
 * target/ where native graphics run, and what the screen shows as text.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer(File("stubs/server/data.json")).start()
        System.setProperty("bianjie.server", server.url)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().visible().get()
        // Robolectric's main looper runs on a paused clock. idleFor moves that clock 500 ms
        // forward and runs the tasks due by then, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val root = activity.window.decorView
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            // The bitmap takes the decor view's laid-out size. ARGB_8888 with PNG quality 100
            // keeps the screen as drawn.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("The screen is drawn in target/screen.png")
        }
        println("${activity.javaClass.simpleName} (stand-in server at ${server.url}) shows:")
        show(root, "  ")
        server.stop()
    }

    private fun show(view: View, indent: String) {
        // Views that are hidden or have no on-screen area are skipped together with their
        // children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // Each TextView with non-empty text prints its text. An ImageView prints its drawable's
        // resource entry name, while a null drawable or a resource ID of 0 prints nothing. Groups
        // recurse with the same indent, so the output is a flat list in depth-first order.
        // TextView and ImageView are matched before ViewGroup, so their children are never
        // visited.
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) println(indent + "text: " + view.text)
            is ImageView -> shadowOf(view.drawable ?: return).createdFromResId.takeIf { it != 0 }
                ?.let { println(indent + "image: " + view.resources.getResourceEntryName(it)) }
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
        }
    }
}
