/*
 * Launches C_HarvestActivity through Anko's reified startActivity, which builds an explicit intent
 * with no extras from ui.ctx.
 */
package com.fensania.bianjie.home

import android.view.View
import com.fensania.bianjie.child.C_HarvestActivity
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

internal fun openHarvest(ui: AnkoContext<H_AchievementActivity>, v: View) {

    ui.ctx.startActivity<C_HarvestActivity>()

}
