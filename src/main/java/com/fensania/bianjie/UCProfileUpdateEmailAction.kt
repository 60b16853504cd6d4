/*
 * Click handler that casts the Anko context's owner to UC_ProfileActivity and calls updateInfo
 * with "email". The scope and view are unused, and any other owner makes the cast throw.
 */
package com.fensania.bianjie

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

internal class UCProfileUpdateEmailAction(val ankoContext: AnkoContext<*>) : (CoroutineScope, View) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View) {
        (ankoContext.owner as UC_ProfileActivity).updateInfo("email")
    }
}
