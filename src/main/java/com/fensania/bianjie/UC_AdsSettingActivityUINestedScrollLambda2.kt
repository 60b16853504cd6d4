package com.fensania.bianjie

import android.view.View
import org.jetbrains.anko.AnkoContext

class UC_AdsSettingActivityUINestedScrollLambda2(private val _owner: AnkoContext<*>) : View.OnClickListener {
    /**
     * Needs an AnkoContext owned by UC_AdsSettingActivity, otherwise the cast throws on click.
     */
    override fun onClick(view: View?) = (_owner.owner as UC_AdsSettingActivity).commit()
}
