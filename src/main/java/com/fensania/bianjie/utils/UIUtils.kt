package com.fensania.bianjie.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

/**
 * Sizes come from a 1080 x 1920 design and are scaled to the screen; the drawables are the
 * code-built backgrounds and state lists the screens use.
 */
object UIUtils {

    private fun screenWidth(ctx: Context) = ctx.resources.displayMetrics.widthPixels

    private fun screenHeight(ctx: Context) = ctx.resources.displayMetrics.heightPixels

    /** A width-relative size: px on a 1080-wide design. */
    @JvmStatic
    fun getWR1080P(ctx: Context, px: Int): Int = px * screenWidth(ctx) / 1080

    /** A height-relative size: px on a 1920-high design. */
    @JvmStatic
    fun getHR1080P(ctx: Context, px: Int): Int = px * screenHeight(ctx) / 1920

    /** A text size in pixels, scaled like widths. */
    @JvmStatic
    fun getTextSizePX(ctx: Context, px: Int): Int = getWR1080P(ctx, px)

    /** The given share of the screen width. */
    @JvmStatic
    fun getWidthRate(ctx: Context, rate: Float): Int = (screenWidth(ctx) * rate).toInt()

    @JvmStatic
    fun getWR(ctx: Context, rate: Float): Int = getWidthRate(ctx, rate)

    @JvmStatic
    fun gGradientDrawable(shape: Int, fillColor: Int, strokeWidth: Int, strokeColor: Int, radius: Float): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        drawable.setColor(fillColor)
        drawable.setStroke(strokeWidth, strokeColor)
        drawable.cornerRadius = radius
        return drawable
    }

    @JvmStatic
    fun getStateListDrawable(state1: IntArray, state2: IntArray, drawable1: Drawable, drawable2: Drawable): StateListDrawable {
        val drawable = StateListDrawable()
        drawable.addState(state1, drawable1)
        drawable.addState(state2, drawable2)
        return drawable
    }

    @JvmStatic
    fun gTextColorStateList(color1: Int, color2: Int, state1: IntArray, state2: IntArray): ColorStateList =
        ColorStateList(arrayOf(state1, state2), intArrayOf(color1, color2))
}
