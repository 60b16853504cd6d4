/*
 * On submit, reads and trims the dialog's input. Missing or blank text shows a toast; otherwise
 * the activity updates the dialog's key with the text and the view tagged by that key.
 */
package com.fensania.bianjie

import android.content.DialogInterface
import org.jetbrains.anko.toast

internal class UCProfileEditSubmitAction(private val editDialog:UCProfileEditDialog) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface): Unit {
        val content = editDialog.inputField.element?.text?.toString()?.trim()
        if(content.isNullOrEmpty()){
            editDialog.activity.toast("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!")
        }else{
            // The !! cannot throw here, because null content takes the branch above.
            editDialog.activity.update(editDialog.key,content!!,editDialog.activity.getViewByTag(editDialog.key))
        }
    }
}
