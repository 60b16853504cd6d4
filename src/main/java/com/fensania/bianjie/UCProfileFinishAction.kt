/*
 * Invoking this action finishes the UC_ProfileActivity that owns the Anko context it was built
 * with.
 */
package com.fensania.bianjie

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

internal class UCProfileFinishAction(private val context: AnkoContext<UC_ProfileActivity>) {
    suspend operator fun invoke(scope: CoroutineScope, v: View) {
        context.owner.finish()
    }
}
