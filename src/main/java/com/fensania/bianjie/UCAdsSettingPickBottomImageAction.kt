/*
 * A click casts the AnkoContext owner to UC_AdsSettingActivity and calls showImageSelected(1); any
 * other owner throws.
 */
package com.fensania.bianjie

import android.view.View
import org.jetbrains.anko.AnkoContext

class UCAdsSettingPickBottomImageAction(private val ankoContext: AnkoContext<*>) : View.OnClickListener {
    override fun onClick(view: View?) = (ankoContext.owner as UC_AdsSettingActivity).showImageSelected(1)
}
