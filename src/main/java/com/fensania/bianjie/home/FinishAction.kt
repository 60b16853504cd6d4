/*
 * Click handler that finishes the context's owning activity; the clicked view is unused.
 */
package com.fensania.bianjie.home

import android.view.View
import org.jetbrains.anko.AnkoContext

internal class FinishAction(private val context: AnkoContext<H_SmallCardActivity>):
    (View) -> Unit {
  override fun invoke(view: View) {
    context.owner.finish()
  }
}
