package com.fensania.bianjie

object UC_AdsSettingActivityInitData3 : () -> Unit {
    /**
     * Does nothing; as an object, one shared instance serves every caller.
     */
    override fun invoke() {}
}
