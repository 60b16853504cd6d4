/*
 * Opens C_HistoryArticleActivity from the achievement screen's context, ignoring the clicked view.
 */
package com.fensania.bianjie.home

import android.view.View
import com.fensania.bianjie.child.C_HistoryArticleActivity
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

internal fun openHistoryArticle(ui: AnkoContext<H_AchievementActivity>, v: View) {

    // No extras are passed, so the activity gets a bare explicit intent.
    ui.ctx.startActivity<C_HistoryArticleActivity>()

}
