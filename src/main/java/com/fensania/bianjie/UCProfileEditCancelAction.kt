/*
 * Dialog callback that receives the dialog interface, ignores it and does nothing.
 */
package com.fensania.bianjie

import android.content.DialogInterface

internal object UCProfileEditCancelAction : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface): Unit {
        // Do nothing
    }
}
