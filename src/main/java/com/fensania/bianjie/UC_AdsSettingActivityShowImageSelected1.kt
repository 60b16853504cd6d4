package com.fensania.bianjie

import cn.bingoogolapple.alertcontroller.BGAAlertAction

object UC_AdsSettingActivityShowImageSelected1 : BGAAlertAction.Delegate {
    /**
     * Tapping an alert action with this delegate performs no work.
     */
    override fun onClick() {}
}
