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
class UcProfileActivityUpdateInfo1(val activity: UC_ProfileActivity, val key: String) : (AlertBuilder<DialogInterface>) -> Unit {
    // Holds the input field created by the custom view
    val inputTemp = Ref.ObjectRef<EditText>()

    /**
     * The custom view must fill inputTemp before the submit button runs, which reads it.
     */
    override fun invoke(builder: AlertBuilder<DialogInterface>): Unit {
        builder.customView(UcProfileActivityUpdateInfo11(this, builder))
        builder.positiveButton("提交", UcProfileActivityUpdateInfo13(this))
        builder.negativeButton("取消", UcProfileActivityUpdateInfo12)
    }
    
}
