/*
 * Serves as the builder block for an Anko alert. Invoking it on an AlertBuilder sets the title,
 * adds the input view from UpdateInfoInputView, and wires the cancel and confirm handlers.
 */
package com.fensania.bianjie

import android.content.DialogInterface
import android.widget.EditText
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

/**
 * 修改信息对话框
 *
 */
class UpdateInfoDialog(val activity: UC_ProfileActivity, val inputTemp: Ref.ObjectRef<EditText?>, val key: String) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(it: AlertBuilder<out DialogInterface>) {
        with(it) {
            title = "修改信息"
            customView {
                UpdateInfoInputView(this@UpdateInfoDialog, this).setView()
            }
            negativeButton(android.R.string.no, UpdateInfoCancelHandler)
            // The confirm handler receives this dialog, so it can read activity, inputTemp and
            // key.
            positiveButton(android.R.string.yes, UpdateInfoConfirmHandler(this@UpdateInfoDialog))
        }
    }
}
