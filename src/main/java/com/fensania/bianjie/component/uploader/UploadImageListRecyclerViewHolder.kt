/*
 * Holds one upload-list item: it builds the item layout into the given LinearLayout and keeps the
 * image and delete views so they can be bound later.
 */
package com.fensania.bianjie.component.uploader

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout

import com.fensania.bianjie.R

import org.jetbrains.anko.AnkoContext

class UploadImageListRecyclerViewHolder(ctx: Context,itemView: LinearLayout?) : RecyclerView.ViewHolder(itemView) {
    var imageView: ImageView? = null
    var deleteBtn: ImageView? = null

    init {
        // The layout must be added before the findViewById calls; if itemView is null, nothing is
        // added and both fields stay null.
        itemView?.addView(UploadImageListRecyclerViewUI().createView(AnkoContext.Companion.create(ctx, itemView)))
        imageView = itemView?.findViewById<ImageView>(R.id.feedback_iv)
        deleteBtn = itemView?.findViewById<ImageView>(R.id.delete_btn)
    }
}
