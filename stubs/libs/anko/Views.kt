/*
 * Stand-in for Anko (org.jetbrains.anko 0.10): the view DSL this app calls. Each builder makes the
 * view, runs its init block, then adds it to the enclosing layout or AnkoContext. There is no
 * @DslMarker: the app calls lparams of an outer layout from inside a child's block.
 */
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * The builders follow Anko's order of making the view, running init and then adding it, but they
 * take no theme argument, and the layouts offer only the lparams overloads below.
 */
const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }

    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height, weight).apply(init)
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** Plain layout params for a view whose parent gives none of its own. */
fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
    layoutParams = ViewGroup.MarginLayoutParams(width, height)
    return this
}

fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, view.id)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    addBuilt(_LinearLayout(builderContext).apply { orientation = LinearLayout.VERTICAL; init() })

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    addBuilt(_LinearLayout(builderContext).apply(init))

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): _RelativeLayout =
    addBuilt(_RelativeLayout(builderContext).apply(init))

fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = addBuilt(TextView(builderContext).apply(init))

fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    addBuilt(TextView(builderContext).apply { setText(text); init() })

fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = addBuilt(EditText(builderContext).apply(init))

fun ViewManager.button(init: Button.() -> Unit = {}): Button = addBuilt(Button(builderContext).apply(init))

fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit = {}): Button =
    addBuilt(Button(builderContext).apply { setText(text); init() })

fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = addBuilt(ImageView(builderContext).apply(init))

fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView =
    addBuilt(ImageView(builderContext).apply { setImageResource(imageResource); init() })

fun ViewManager.view(init: View.() -> Unit = {}): View = addBuilt(View(builderContext).apply(init))

fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = addBuilt(WebView(builderContext).apply(init))

/**
 * Throws UnsupportedOperationException, where Anko's getterless properties throw AnkoException.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

/**
 * Reading textColor or hintTextColor gives the current color here, but in Anko these properties
 * have no getter and throw.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(v) = setHintTextColor(v)

var TextView.singleLine: Boolean
    get() = noGetter()
    set(v) = setSingleLine(v)

var TextView.lines: Int
    get() = noGetter()
    set(v) = setLines(v)

var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)

var View.backgroundColor: Int
    get() = noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) { background = v }

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

var View.padding: Int
    get() = noGetter()
    set(v) = setPadding(v, v, v, v)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(v) = setMargins(v, v, v, v)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.px2sp(px: Int): Float = px.toFloat() / resources.displayMetrics.scaledDensity
fun View.dip(value: Int): Int = context.dip(value)
fun View.px2sp(px: Int): Float = context.px2sp(px)
fun AnkoContext<*>.dip(value: Int): Int = ctx.dip(value)
fun AnkoContext<*>.px2sp(px: Int): Float = ctx.px2sp(px)

var View.verticalScrollBarEnabled: Boolean
    get() = isVerticalScrollBarEnabled
    set(v) { isVerticalScrollBarEnabled = v }

var View.horizontalScrollBarEnabled: Boolean
    get() = isHorizontalScrollBarEnabled
    set(v) { isHorizontalScrollBarEnabled = v }
