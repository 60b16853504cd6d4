/*
 * Builds one upload-list item: a relative layout holding a center-cropped image that starts with
 * an add icon, and a smaller delete icon pinned to its top-right corner.
 */
package com.fensania.bianjie.component.uploader

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.fensania.bianjie.R

import org.jetbrains.anko.*

class UploadImageListRecyclerViewUI : AnkoComponent<LinearLayout> {

    override fun createView(ui: AnkoContext<LinearLayout>) = with(ui) {
        relativeLayout {
            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The holder finds this view and the delete button by these ids, so both sides
                // must use the same ids.
                id = R.id.feedback_iv
                imageResource = R.mipmap.ic_feekback_add
            }
            // Declared second, this icon draws over the image in the relative layout.
            imageView {
                id = R.id.delete_btn
                imageResource = R.mipmap.ic_image_delete
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rightMargin = dip(5)
                topMargin = dip(5)

            }
        }
    }
}
