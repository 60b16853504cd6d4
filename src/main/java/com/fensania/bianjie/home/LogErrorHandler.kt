package com.fensania.bianjie.home

import android.util.Log

/**
 * Logs the throwable's localized message, or the throwable itself when it has none, under tag
 * "a" and does not rethrow.
 */
object LogErrorHandler : (Throwable) -> Unit {
  override fun invoke(message: Throwable) {
    Log.e("a", message.localizedMessage ?: message.toString())
  }
}
