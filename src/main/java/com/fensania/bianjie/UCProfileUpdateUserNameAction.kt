/*
 * Invoking this action calls updateInfo on the owning UC_ProfileActivity with the fixed string
 * "user_name" as its only argument.
 */
package com.fensania.bianjie

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

internal class UCProfileUpdateUserNameAction(private val context: AnkoContext<UC_ProfileActivity>) {
    suspend operator fun invoke(scope: CoroutineScope, v: View) {
        context.owner.updateInfo("user_name")
    }
}
