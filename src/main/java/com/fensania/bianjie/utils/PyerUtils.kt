package com.fensania.bianjie.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.fensania.bianjie.BuildConfig
import pyer.update.AppBean
import pyer.update.UpdateManager
import pyer.update.UpdateManagerListener
import track.com.pandaeyes.net.RequestUtils

object PyerUtils {
    /**
     * Asks the update service for a newer release than this build and offers its download; a
     * manual check also says when this build is the newest or the check failed.
     */
    @JvmStatic
    fun checkUpdate(activity: Activity, manual: Boolean) {
        UpdateManager.check(RequestUtils.baseUrl, BuildConfig.VERSION_CODE, object : UpdateManagerListener {
            override fun onUpdateAvailable(app: AppBean) {
                AlertDialog.Builder(activity)
                    .setTitle("发现新版本 V${app.versionName}")
                    .setMessage(app.releaseNote)
                    .setPositiveButton("立即更新") { _, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadURL))) }
                    .setNegativeButton("以后再说", null)
                    .show()
            }

            override fun onNoUpdateAvailable() {
                if (manual) Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show()
            }

            override fun onCheckFailed(e: Exception) {
                if (manual) Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
