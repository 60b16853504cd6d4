/*
 * Builds the edit dialog's text field inside the given view manager and stores it in the dialog's
 * inputField, where the submit action later reads its text. The hint is the activity's title for
 * the dialog's key.
 */
package com.fensania.bianjie

import android.view.ViewManager
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.textColor

class UCProfileEditInputView(private val editDialog:UCProfileEditDialog, private val builder:AlertBuilder<*>) : (ViewManager) -> Unit {

    override fun invoke(viewManager: ViewManager): Unit {
        // Without this assignment, the submit action would find no field and treat the input as
        // empty.
        editDialog.inputField.element = viewManager.editText {
            leftPadding = dip(30)
            textColor = 0xff333333.toInt()
            // UIUtils gives a pixel size for the builder's context, which px2sp converts because
            // textSize is set in sp.
            textSize = px2sp(UIUtils.getTextSizePX(builder.ctx, 44))
            hintTextColor = 0xff999999.toInt()
            background = null
            hint = editDialog.activity.getTitleByTag(editDialog.key).toString()
        }
    }
    
}
