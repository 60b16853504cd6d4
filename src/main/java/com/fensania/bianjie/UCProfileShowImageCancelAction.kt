/*
 * Alert action delegate whose onClick does nothing when the action is chosen.
 */
package com.fensania.bianjie

import cn.bingoogolapple.alertcontroller.BGAAlertAction

internal object UCProfileShowImageCancelAction : BGAAlertAction.Delegate {
    override fun onClick(): Unit {
        // Do nothing
    }
}
