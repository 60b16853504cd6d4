/*
 * Invoking this action calls showImageSelected on the UC_ProfileActivity that owns the Anko
 * context it holds.
 */
package com.fensania.bianjie

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

internal class UCProfileShowImageAction(private val context: AnkoContext<UC_ProfileActivity>) {
    suspend operator fun invoke(scope: CoroutineScope, v: View) {
        context.owner.showImageSelected()
    }
}
