/*
 * Shows a three-image intro pager and then sends the user to the main or login screen. On create,
 * it reads the "isFirstOpen" preference and, if it is "true", starts SplashActivity and finishes.
 * Otherwise WelComeActivityUI builds a full-screen FlashView, which onCreate finds by id, fills
 * with three drawables and watches for page changes. Reaching the third page schedules a
 * one-second delayed jump(). jump() stores "true" and picks MainActivity or LoginActivity by login
 * state.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import com.gc.flashview.FlashView
import com.fensania.bianjie.utils.SharedPreferencesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import track.com.pandaeyes.common.UserUtils

class WelComeActivity : AppCompatActivity() {
    var flashView: FlashView? = null
    /**
     * Holds the pending delayed jump, so lazy_1s_Jump can dispose a previous timer before starting
     * a new one.
     */
    private var jumpTimer: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FULLSCREEN) // 全屏，设置flag全屏
        // The preference holds a String: "false" is the default and jump() writes "true", so the
        // cast expects a String.
        val isFirstOpen = SharedPreferencesUtils.getParam(this, "isFirstOpen", "false") as String
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
        // Only the exact string "true" skips the intro; an empty value, "false" or any other value
        // shows it.
        if (!TextUtils.isEmpty(isFirstOpen) && isFirstOpen == "true") {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
        // The content view must be set before findViewById, because the FlashView only exists once
        // WelComeActivityUI has built it.
        WelComeActivityUI().setContentView(this)
        // id assigned to the FlashView in WelComeActivityUI
        flashView = findViewById<View>(2368592) as FlashView?
        flashView?.setImageUris(arrayListOf("drawable://2131165298",
            "drawable://2131165299",
            "drawable://2131165300"))
        flashView?.setDotHide()
        // The listener is on the FlashView's inner pager, so positions are 0-based: with three
        // images, position 2 is the last one.
        flashView?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    // Only selecting the third image schedules the jump; the earlier pages do
                    // nothing.
                    2 -> lazy_1s_Jump()
                    else -> {
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })
    }

    /**
     * The timer emits off the main thread, so observeOn moves jump() onto the main thread before
     * it starts an activity. Coming back to the last page starts the timer over, so only one jump
     * is made.
     */
    fun lazy_1s_Jump() {
        jumpTimer?.dispose()
        jumpTimer = Observable.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                jump()
            }
    }

    fun jump() {
        // Writing "true" here makes the next launch go straight to SplashActivity from onCreate.
        SharedPreferencesUtils.setParam(this, "isFirstOpen", "true")
        val islogin = UserUtils.getInstance().isLogin()
        // The two branches cover both boolean values, so exactly one activity starts and this one
        // finishes.
        when {
            islogin -> {
                startActivity(intentFor<MainActivity>())
                finish()
            }
            !islogin -> {
                startActivity(intentFor<LoginActivity>())
                finish()
            }
        }
    }

    class WelComeActivityUI() : AnkoComponent<WelComeActivity> {
        override fun createView(ui: AnkoContext<WelComeActivity>): View = with(ui) {
            // The FlashView is created first so it can be configured and then added as the
            // layout's only child.
            val flashView = FlashView(this.ctx)
            relativeLayout {
                flashView.lparams(width = MATCH_PARENT, height = MATCH_PARENT).apply {
                    setCarousel(false)
                    setBackgroundColor(Color.TRANSPARENT)
                    viewPager.setBackgroundColor(Color.TRANSPARENT)
                    // This id must match the one onCreate passes to findViewById, or flashView
                    // stays null and gets no images or listener.
                    id = 2368592
                }
                addView(flashView)
            }
            // Returns the root view Anko built here, which is the relativeLayout.
            view
        }

    }
}
