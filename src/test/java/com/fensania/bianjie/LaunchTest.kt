/*
 * Drives the app's launch path under Robolectric. On a first launch the launcher activity shows
 * three guide images, moves to login after the last one, and stores the "isFirstOpen" preference
 * as "true". On a later launch that preference is already "true", so the welcome screen starts the
 * splash screen instead. The splash screen then leads to login or to main, depending on whether a
 * member login ID has been saved. Both tests read or set the same "isFirstOpen" preference.
 */
package com.fensania.bianjie

import android.widget.ImageView
import com.gc.flashview.FlashView
import com.fensania.bianjie.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import track.com.pandaeyes.common.UserUtils

class LaunchTest : AppTest() {

    @Test
    fun firstLaunchShowsTheThreeGuidePagesThenLogin() {
        val app = RuntimeEnvironment.getApplication()
        // Checks the manifest wiring: the application class, and a launcher intent that resolves
        // to WelComeActivity. The activity is then built from that same intent, as a real start
        // would do.
        assertTrue(app is BJApplication)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelComeActivity::class.java.name, launcher.component!!.className)
        val welcome = Robolectric.buildActivity(WelComeActivity::class.java, launcher).setup().get()

        // The pager lives inside the FlashView found by that ID, and its adapter must hold exactly
        // three pages.
        val pager = welcome.findViewById<FlashView>(2368592).viewPager
        assertEquals(3, pager.adapter!!.count)
        val first = pager.getChildAt(0) as ImageView
        // createdFromResId reports which resource the first page's drawable was loaded from.
        assertEquals(R.drawable.guide_1, shadowOf(first.drawable).createdFromResId)

        // Index 2 is the last of the three pages, and reaching it must start LoginActivity and
        // finish the welcome screen. The preference is read with default "false", so it only
        // passes if the flag was actually written.
        pager.currentItem = 2
        assertEquals(LoginActivity::class.java.name, started(welcome, "Login after the last guide page").component!!.className)
        assertTrue(welcome.isFinishing)
        assertEquals("true", SharedPreferencesUtils.getParam(welcome, "isFirstOpen", "false"))
    }

    @Test
    fun laterLaunchGoesThroughSplashToLoginOrMain() {
        val app = RuntimeEnvironment.getApplication()
        // Presetting the flag skips the guide pages, so the welcome screen's only started intent
        // must be the splash screen.
        SharedPreferencesUtils.setParam(app, "isFirstOpen", "true")
        val welcome = launch<WelComeActivity>()
        val splash = started(welcome)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)

        // No login ID is saved yet, so the splash screen must lead to LoginActivity.
        val signedOut = Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get()
        assertEquals(LoginActivity::class.java.name, started(signedOut).component!!.className)

        UserUtils.instance.saveUserLoginID("u1001", "1001")
        // A second splash screen, built from the same intent after a login ID is saved, must lead
        // to MainActivity instead.
        val signedIn = Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get()
        assertEquals(MainActivity::class.java.name, started(signedIn).component!!.className)
    }
}
