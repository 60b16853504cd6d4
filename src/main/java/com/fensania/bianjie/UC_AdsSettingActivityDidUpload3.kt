package com.fensania.bianjie

object UC_AdsSettingActivityDidUpload3 : () -> Unit {
    /**
     * Does nothing; as an object, one shared instance serves every caller.
     */
    override fun invoke() {}
}
