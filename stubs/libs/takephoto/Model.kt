/*
 * Stand-in for TakePhoto's options and results (com.jph.takephoto.compress, .model).
 */
package com.jph.takephoto.model

import android.app.Activity
import java.lang.reflect.Method

/**
 * These crop options lack TakePhoto's output sizes, and the wrap below takes no fragment.
 */
class CropOptions private constructor(val aspectX: Int, val aspectY: Int, val withOwnCrop: Boolean) : java.io.Serializable {
    class Builder {
        private var aspectX = 0
        private var aspectY = 0
        private var withOwnCrop = false
        fun setAspectX(x: Int) = apply { aspectX = x }
        fun setAspectY(y: Int) = apply { aspectY = y }
        fun setWithOwnCrop(own: Boolean) = apply { withOwnCrop = own }
        fun create() = CropOptions(aspectX, aspectY, withOwnCrop)
    }
}

class TContextWrap private constructor(val activity: Activity) {
    companion object {
        @JvmStatic
        fun of(activity: Activity) = TContextWrap(activity)
    }
}

/** A TakePhoto call held back until its permissions are answered. */
class InvokeParam(val proxy: Any, val method: Method, val args: Array<out Any?>?)
