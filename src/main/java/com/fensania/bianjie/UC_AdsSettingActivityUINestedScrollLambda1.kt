package com.fensania.bianjie

import android.view.View
import org.jetbrains.anko.AnkoContext

class UC_AdsSettingActivityUINestedScrollLambda1(private val _owner: AnkoContext<*>) : View.OnClickListener {
    /**
     * The cast fails with ClassCastException unless the Anko context's owner is
     * UC_AdsSettingActivity.
     */
    override fun onClick(view: View?) = (_owner.owner as UC_AdsSettingActivity).finish()
}
