/*
 * Stand-in for TakePhoto's permission handling (com.jph.takephoto.permission): every TakePhoto call
 * first asks the activity's InvokeListener, which checks the permissions it needs (the camera for a
 * capture) and holds the call back until the system answers the request.
 */
package com.jph.takephoto.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

interface InvokeListener {
    fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType
}

object PermissionManager {
    enum class TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED }

    private const val REQUEST_PERMISSIONS = 2000

    /**
     * Only calls whose name contains Capture need a permission here, and only the camera, whereas
     * TakePhoto also asks for storage access for captures and picks.
     */
    private fun needed(method: Method) =
        if (method.name.contains("Capture")) arrayOf(Manifest.permission.CAMERA) else emptyArray()

    @JvmStatic
    fun checkPermission(contextWrap: TContextWrap, method: Method): TPermissionType {
        val needed = needed(method)
        if (needed.isEmpty()) return TPermissionType.NOT_NEED
        val missing = needed.filter { ContextCompat.checkSelfPermission(contextWrap.activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return TPermissionType.GRANTED
        ActivityCompat.requestPermissions(contextWrap.activity, missing.toTypedArray(), REQUEST_PERMISSIONS)
        return TPermissionType.WAIT
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): TPermissionType = when {
        requestCode != REQUEST_PERMISSIONS -> TPermissionType.NOT_NEED
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> TPermissionType.GRANTED
        else -> TPermissionType.DENIED
    }

    @JvmStatic
    fun handlePermissionsResult(activity: Activity, type: TPermissionType, invokeParam: InvokeParam?, listener: TakePhoto.TakeResultListener) {
        when (type) {
            TPermissionType.GRANTED -> invokeParam?.let { it.method.invoke(it.proxy, *(it.args ?: emptyArray())) }
            TPermissionType.DENIED -> listener.takeFail(null, "permission denied")
            else -> {}
        }
    }
}

class TakePhotoInvocationHandler private constructor(private val listener: InvokeListener) : InvocationHandler {
    private var delegate: Any? = null

    fun bind(delegate: Any): Any {
        this.delegate = delegate
        return Proxy.newProxyInstance(delegate.javaClass.classLoader, delegate.javaClass.interfaces, this)
    }

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val type = listener.invoke(InvokeParam(delegate!!, method, args))
        if (type == PermissionManager.TPermissionType.WAIT || type == PermissionManager.TPermissionType.DENIED) return null
        return method.invoke(delegate, *(args ?: emptyArray()))
    }

    companion object {
        @JvmStatic
        fun of(listener: InvokeListener) = TakePhotoInvocationHandler(listener)
    }
}
