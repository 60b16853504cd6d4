/*
 * Finishes the owning H_AchievementActivity; the View argument is never read.
 */
package com.fensania.bianjie.home

import android.view.View
import org.jetbrains.anko.AnkoContext

internal fun finishActivity(ui: AnkoContext<H_AchievementActivity>, v: View?) {

    ui.owner.finish()

}
