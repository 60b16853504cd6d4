/*
 * Each click flips the selected state of the ImageView given at construction, whichever view was
 * clicked.
 */
package com.fensania.bianjie

import android.view.View
import android.widget.ImageView

class UCAdsSettingToggleBottomShowAction(private val statusView: ImageView) : View.OnClickListener {
    override fun onClick(view: View?) { statusView.isSelected = !statusView.isSelected }
}
