/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), which no registry serves. A share hands
 * the page's link, title and text on to the system's share sheet and reports to its listener. A
 * sign-in always refuses: the WeChat app that would answer it is not here.
 */
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

interface UMShareListener {
    fun onStart(platform: SHARE_MEDIA?)
    fun onResult(platform: SHARE_MEDIA?)
    fun onError(platform: SHARE_MEDIA?, t: Throwable?)
    fun onCancel(platform: SHARE_MEDIA?)
}

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

class ShareAction(private val activity: Activity) {
    private var media: UMWeb? = null
    private var platform: SHARE_MEDIA? = null
    private var listener: UMShareListener? = null

    fun withMedia(web: UMWeb) = apply { media = web }
    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }
    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }

    fun share() {
        listener?.onStart(platform)
        try {
            val web = checkNotNull(media) { "nothing to share" }
            val text = listOfNotNull(web.title, web.description, web.url).joinToString("\n")
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.title)
                .putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(send, platform?.name))
            listener?.onResult(platform)
        } catch (e: Exception) {
            listener?.onError(platform, e)
        }
    }
}

class UMShareAPI private constructor() {
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        listener.onError(platform, ACTION_AUTHORIZE, IllegalStateException("$platform client is not installed"))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // a share returns from the system share sheet with nothing further to deliver
    }

    companion object {
        const val ACTION_AUTHORIZE = 0

        @JvmStatic
        fun get(context: Context) = UMShareAPI()
    }
}
