/*
 * Singleton BGAAlertAction delegate whose onClick is empty, so clicking the action runs no code
 * here.
 */
package com.fensania.bianjie

import cn.bingoogolapple.alertcontroller.BGAAlertAction

object UCAdsSettingShowImageCancelAction : BGAAlertAction.Delegate {
    override fun onClick() {}
}
