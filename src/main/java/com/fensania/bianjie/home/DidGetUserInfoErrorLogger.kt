/*
 * Error callback that logs a throwable at error level, falling back to toString() when
 * localizedMessage is null.
 */
package com.fensania.bianjie.home

import android.util.Log

internal object DidGetUserInfoErrorLogger : (Throwable) -> Unit {

    override fun invoke(message: Throwable) {

        Log.e("a", message.localizedMessage ?: message.toString())

    }

}
