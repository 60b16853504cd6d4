/*
 * Opens C_PlatformRewardActivity from the achievement screen; the view parameter is ignored.
 */
package com.fensania.bianjie.home

import android.view.View
import com.fensania.bianjie.child.C_PlatformRewardActivity
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

internal fun openPlatformReward(ui: AnkoContext<H_AchievementActivity>, v: View) {

    // Called with no parameters, so the started activity receives no extras.
    ui.ctx.startActivity<C_PlatformRewardActivity>()

}
