/*
 * Stand-in for EasyRefreshLayout (com.ajguan.library), which no registry serves: a layout around a
 * RecyclerView that runs its refresh event on a pull down at the top or on autoRefresh, and its
 * load-more event when the list is scrolled to its end or pulled up there.
 */
package com.ajguan.library

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

enum class LoadModel { NONE, COMMON_MODEL, ADVANCE_MODEL }

class EasyRefreshLayout(context: Context) : FrameLayout(context) {
    interface EasyEvent {
        fun onLoadMore()
        fun onRefreshing()
    }

    private val events = ArrayList<EasyEvent>()
    private var loadMoreModel = LoadModel.COMMON_MODEL
    var isRefreshing = false
        private set
    var isLoading = false
        private set
    private var downY = 0f
    private val pullDistance = 64 * resources.displayMetrics.density

    fun setLoadMoreModel(model: LoadModel) {
        loadMoreModel = model
    }

    fun addEasyEvent(event: EasyEvent) {
        events.add(event)
    }

    fun autoRefresh(delay: Long) {
        postDelayed({ refresh() }, delay)
    }

    fun refreshComplete() {
        isRefreshing = false
    }

    fun loadMoreComplete() {
        isLoading = false
    }

    private fun refresh() {
        if (isRefreshing) return
        isRefreshing = true
        events.forEach { it.onRefreshing() }
    }

    private fun loadMore() {
        if (isLoading || isRefreshing || loadMoreModel == LoadModel.NONE) return
        isLoading = true
        events.forEach { it.onLoadMore() }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        (child as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
            }
        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> return pull(ev) != 0
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP) when (pull(ev)) {
            1 -> refresh()
            -1 -> loadMore()
        }
        return true
    }

    /** 1 for a pull down with the list at its top, -1 for a pull up with the list at its end, else 0. */
    private fun pull(ev: MotionEvent) = when {
        ev.y - downY > pullDistance && !canChildScroll(-1) -> 1
        downY - ev.y > pullDistance && !canChildScroll(1) -> -1
        else -> 0
    }

    private fun canChildScroll(direction: Int) = getChildAt(0)?.canScrollVertically(direction) ?: false
}
