/*
 * Stand-in for BGAAlertController (cn.bingoogolapple.alertcontroller), which no registry serves: a
 * dialog with a title, a message and a list of actions; tapping one runs its delegate.
 */
package cn.bingoogolapple.alertcontroller

import android.app.AlertDialog
import android.content.Context

class BGAAlertAction(val title: String, val style: AlertActionStyle, val delegate: Delegate) {
    enum class AlertActionStyle { Default, Cancel }

    fun interface Delegate {
        fun onClick()
    }
}

class BGAAlertController(private val context: Context, private val title: String, private val message: String, style: AlertControllerStyle) {
    enum class AlertControllerStyle { Alert }

    private val actions = ArrayList<BGAAlertAction>()

    fun addAction(action: BGAAlertAction) {
        actions.add(action)
    }

    fun show() {
        val choices = actions.filter { it.style != BGAAlertAction.AlertActionStyle.Cancel }
        val builder = AlertDialog.Builder(context)
        if (title.isNotEmpty()) builder.setTitle(title)
        // a dialog with a message shows no list, so the message goes to the title when both are given
        if (message.isNotEmpty()) builder.setTitle(if (title.isEmpty()) message else "$title\n$message")
        builder.setItems(choices.map { it.title }.toTypedArray()) { _, which -> choices[which].delegate.onClick() }
        actions.firstOrNull { it.style == BGAAlertAction.AlertActionStyle.Cancel }?.let { cancel ->
            builder.setNegativeButton(cancel.title) { _, _ -> cancel.delegate.onClick() }
        }
        builder.show()
    }
}
