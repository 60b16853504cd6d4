/*
 * Logs an update failure under tag "a", using the localized message or, if that is null, toString.
 */
package com.fensania.bianjie

import android.util.Log

internal object UCProfileUpdateErrorHandler : (Throwable) -> Unit {
    override fun invoke(message: Throwable): Unit {
        Log.e("a", message.localizedMessage ?: message.toString())
    }
}
