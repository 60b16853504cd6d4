package com.fensania.bianjie

import android.util.Log

internal object UcProfileActivityUpdate2 : (Throwable) -> Unit {
    override fun invoke(message: Throwable): Unit {
        // Falls back to toString() because localizedMessage may be null.
        Log.e("a", message.localizedMessage ?: message.toString())
    }
}
