package com.fensania.bianjie

import android.content.DialogInterface
import android.widget.EditText
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

/**
 * Builds the edit dialog for one field key; the same key picks the hint, the target view and the
 * update call.
 */
class UCProfileEditDialog(val activity: UC_ProfileActivity, val key: String) : (AlertBuilder<DialogInterface>) -> Unit {
    // Holds the input field created by the custom view
    val inputField = Ref.ObjectRef<EditText>()

    /**
     * The custom view must fill inputField before the submit button runs, which reads it.
     */
    override fun invoke(builder: AlertBuilder<DialogInterface>): Unit {
        builder.customView(UCProfileEditInputView(this, builder))
        builder.positiveButton("提交", UCProfileEditSubmitAction(this))
        builder.negativeButton("取消", UCProfileEditCancelAction)
    }
    
}
