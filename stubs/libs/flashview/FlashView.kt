/*
 * Stand-in for FlashView (com.gc.flashview), which no registry serves: a banner that pages through
 * images given as "drawable://<id>" or as web URLs, with a row of dots and an optional carousel.
 */
package com.gc.flashview

import android.content.Context
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide

class FlashView(context: Context) : FrameLayout(context) {
    val viewPager = ViewPager(context)
    private val dots = LinearLayout(context)
    private var uris: List<String> = emptyList()
    private var carousel = false
    private val advance = object : Runnable {
        override fun run() {
            if (uris.size > 1) viewPager.currentItem = (viewPager.currentItem + 1) % uris.size
            postDelayed(this, 3000)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = markDot(position)
        })
    }

    fun setImageUris(imageUris: List<String>) {
        uris = ArrayList(imageUris)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = uris.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                val uri = uris[position]
                if (uri.startsWith("drawable://")) image.setImageResource(uri.removePrefix("drawable://").toInt())
                else Glide.with(context).load(uri).into(image)
                container.addView(image)
                return image
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        dots.removeAllViews()
        val size = (8 * resources.displayMetrics.density).toInt()
        for (i in uris.indices) {
            dots.addView(View(context), LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, size, size / 2, size) })
        }
        markDot(viewPager.currentItem)
    }

    private fun markDot(position: Int) {
        for (i in 0 until dots.childCount) dots.getChildAt(i).setBackgroundColor(if (i == position) Color.WHITE else Color.GRAY)
    }

    fun setDotHide() {
        dots.visibility = View.GONE
    }

    fun setCarousel(on: Boolean) {
        carousel = on
        removeCallbacks(advance)
        if (on) postDelayed(advance, 3000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setCarousel(carousel)
    }
}
