package com.fensania.bianjie

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun manifestLauncherStartsTheGuide() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BJApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelComeActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(WelComeActivity::class.java, Intent(launch)).setup().get()
        assertTrue(activity.findViewById<android.view.View>(2368592) is com.gc.flashview.FlashView)
    }
}
