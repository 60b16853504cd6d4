package com.fensania.bianjie

import android.view.View
import android.widget.ImageView

class UC_AdsSettingActivityUICreateViewLambda5(private val _imageView: ImageView) : View.OnClickListener {
    /**
     * Flips the selected state of the captured image, not the clicked view.
     */
    override fun onClick(view: View?) { _imageView.isSelected = !_imageView.isSelected }
}
