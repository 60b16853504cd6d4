package com.fensania.bianjie.home

import android.util.Log

/**
 * Logs the throwable's localized message under tag "a" and does not rethrow.
 */
object LogErrorHandler : (Throwable) -> Unit {
  override fun invoke(message: Throwable) {
    Log.e("a", message.localizedMessage)
  }
}
