/*
 * Click handler that passes its stored image view to the owning H_SmallCardActivity's editZiyuan
 * method, ignoring the clicked view.
 */
package com.fensania.bianjie.home

import android.view.View
import android.widget.ImageView
import org.jetbrains.anko.AnkoContext

internal class EditZiyuanAction(private val imageView: ImageView, private val context: AnkoContext<H_SmallCardActivity>):
    (View) -> Unit {
  override fun invoke(view: View) {
    context.owner.editZiyuan(imageView)
  }
}
