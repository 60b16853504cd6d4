/*
 * Starts H_ConnectionsActivity from the AnkoContext's context through Anko's startActivity; the
 * View parameter goes unused.
 */
package com.fensania.bianjie.home

import android.view.View
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

internal fun openConnections(ui: AnkoContext<H_AchievementActivity>, v: View) {

    ui.ctx.startActivity<H_ConnectionsActivity>()

}
