/*
 * Glide target that displays a loaded bitmap in the ImageView held by a Ref holder, using
 * FIT_CENTER for any aspect ratio.
 */
package com.fensania.bianjie.home

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import kotlin.jvm.internal.Ref

class SmallCardImageTarget(private val adsImage: Ref.ObjectRef<*>) : SimpleTarget<Bitmap>() {
  override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
    val imageWidth = resource?.width as Int
    val imageHeight = resource?.height as Int
    if (imageWidth > imageHeight) {
      (adsImage.element as ImageView?)?.scaleType = ImageView.ScaleType.FIT_CENTER
    } else {
      (adsImage.element as ImageView?)?.scaleType = ImageView.ScaleType.FIT_CENTER
    }
    (adsImage.element as ImageView?)?.setImageBitmap(resource)
  }

}
