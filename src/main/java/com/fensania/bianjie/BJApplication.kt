/*
 * Initialises process-wide state before any screen runs: Realm, the image folder and the WeChat
 * API handle that payment screens read.
 */
package com.fensania.bianjie

import android.app.Application
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.realm.Realm
import java.io.File

class BJApplication : Application() {
    /** Folder for picked, photographed and cropped images. */
    lateinit var imgCache: String

    lateinit var wxApi: IWXAPI

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        // externalCacheDir is null when shared storage is unavailable, so the internal cache is
        // used instead.
        imgCache = File(externalCacheDir ?: cacheDir, "img").apply { mkdirs() }.path
        wxApi = WXAPIFactory.createWXAPI(this, null)
    }
}
