/*
 * Renders a centred icon layout and hands routing to an Rx timer whose callback runs on the main
 * thread.
 */
package com.fensania.bianjie

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RelativeLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import track.com.pandaeyes.common.UserUtils
import java.util.concurrent.TimeUnit

/**
 * Start screen once the guide has been seen: after a second it opens Main for a stored user,
 * otherwise Login.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashActivityUI().setContentView(this)
        // The timer emits on a background scheduler by default, so observeOn moves the callback to
        // the main thread before it starts an activity.
        Observable.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The login check is read when the timer fires, not when the screen opens.
                startActivity(if (UserUtils.getInstance().isLogin()) intentFor<MainActivity>() else intentFor<LoginActivity>())
                // finish drops the splash from the back stack, so Back from the next screen does
                // not return to it.
                finish()
            }
    }

    class SplashActivityUI : AnkoComponent<SplashActivity> {
        override fun createView(ui: AnkoContext<SplashActivity>): View = with(ui) {
            relativeLayout {
                backgroundColor = Color.WHITE
                imageView(R.mipmap.ic_launcher).lparams { addRule(RelativeLayout.CENTER_IN_PARENT) }
            }
        }
    }
}
