/*
 * Stand-in for Anko's support-v4 views (org.jetbrains.anko.support.v4): nestedScrollView.
 */
package org.jetbrains.anko.support.v4

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import org.jetbrains.anko.addBuilt
import org.jetbrains.anko.builderContext
import org.jetbrains.anko.wrapContent

/**
 * Children get FrameLayout params from width and height only; Anko adds further lparams overloads.
 */
open class _NestedScrollView(ctx: Context) : NestedScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun ViewManager.nestedScrollView(init: _NestedScrollView.() -> Unit = {}): _NestedScrollView =
    addBuilt(_NestedScrollView(builderContext).apply(init))
