/*
 * Click handler that calls smallCardShare on the Anko context's owning activity; the view is
 * unused.
 */
package com.fensania.bianjie.home

import android.view.View
import org.jetbrains.anko.AnkoContext

internal class SmallCardShareAction(private val context: AnkoContext<H_SmallCardActivity>):
    (View) -> Unit {
  override fun invoke(view: View) {
    context.owner.smallCardShare()
  }
}
