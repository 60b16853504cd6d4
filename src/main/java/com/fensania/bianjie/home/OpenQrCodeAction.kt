/*
 * Click handler that starts UC_QRCodeActivity from the Anko context's Android context, with no
 * extras, ignoring the clicked view.
 */
package com.fensania.bianjie.home

import android.view.View
import com.fensania.bianjie.UC_QRCodeActivity
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

internal class OpenQrCodeAction(private val context: AnkoContext<H_SmallCardActivity>):
    (View) -> Unit {
  override fun invoke(view: View) {
    context.ctx.startActivity<UC_QRCodeActivity>()
  }
}
