/*
 * Click listener that ignores the clicked view and calls commit on the UC_AdsSettingActivity that
 * owns the Anko context.
 */
package com.fensania.bianjie

import android.view.View
import org.jetbrains.anko.AnkoContext

class UCAdsSettingCommitAction(private val ankoContext: AnkoContext<*>) : View.OnClickListener {
    /**
     * The unchecked cast throws ClassCastException if the owner is any other type.
     */
    override fun onClick(view: View?) = (ankoContext.owner as UC_AdsSettingActivity).commit()
}
