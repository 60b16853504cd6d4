/*
 * Invoking this action opens UC_UpdatePwdActivity from the profile activity's Anko context, using
 * Anko's startActivity helper with no intent extras.
 */
package com.fensania.bianjie

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

internal class UCProfileStartUpdatePwdAction(private val context: AnkoContext<UC_ProfileActivity>) {

    suspend operator fun invoke(scope: CoroutineScope, v: View) {
        context.startActivity<UC_UpdatePwdActivity>()
    }
}
