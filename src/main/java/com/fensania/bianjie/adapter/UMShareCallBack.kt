/*
 * Reacts to the results of the UMeng share SDK. A successful share with a non-empty id shows a
 * toast and notifies the page in the attached WebView, and a cancelled share only shows a toast.
 */
package com.fensania.bianjie.adapter

import android.content.Context
import android.webkit.WebView
import android.widget.Toast

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

open class UMShareCallBack(context: Context, id: String, webView: WebView?) : UMShareListener {


    var context : Context? = context
    var id: String? = id
    var webView: WebView? = webView

    override fun onResult(platform: SHARE_MEDIA?) {
        // A null or empty id skips both the success toast and the page callback.
        if (id?.isNotEmpty() == true)
            didShare(id!!,webView)
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
        Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show()
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
    }

    override fun onStart(platform: SHARE_MEDIA?) {
    }


    private fun didShare(id: String, webView: WebView?) {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
        // Calls the page's shareCount() JavaScript function, and does nothing when no WebView was
        // passed in.
        webView?.loadUrl("javascript:shareCount()")
    }
}
