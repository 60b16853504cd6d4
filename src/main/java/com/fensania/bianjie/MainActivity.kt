/*
 * Builds its layout in code, with a weighted container above a row of equal-width tabs, and sends
 * every tab click to select. The layout must be built before select(0), since select adds pages
 * into the container by id and recolours the tabs the layout collected; titles, pages and tabs
 * share the same indexes.
 */
package com.fensania.bianjie

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fensania.bianjie.fragment.BJBFragment
import com.fensania.bianjie.fragment.HomeFragment
import com.fensania.bianjie.fragment.RecomentFragment
import com.fensania.bianjie.fragment.UCenterFragment
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Home after login: the four main pages above a row of text tabs. A page is added the first time
 * its tab is chosen and kept, hidden, while another is shown.
 */
class MainActivity : AppCompatActivity() {
    /**
     * A fixed id, so fragment transactions can find the container built in code.
     */
    val CONTAINERID = 2368800
    val titles = arrayOf("编界", "热文推荐", "卒子宝", "个人中心")
    private val pages = arrayOfNulls<Fragment>(4)
    val tabs = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before select(0), which needs the container and the filled tabs list.
        MainActivityUI().setContentView(this)
        select(0)
    }

    fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        pages.forEach { if (it != null) transaction.hide(it) }
        // Example: the first select(2) finds pages[2] null, builds BJBFragment, stores it and adds
        // it; a later select(2) reuses it without adding it again. Any index above 2 builds
        // UCenterFragment.
        val page = pages[index] ?: when (index) {
            0 -> HomeFragment()
            1 -> RecomentFragment()
            2 -> BJBFragment()
            else -> UCenterFragment()
        }.also {
            pages[index] = it
            transaction.add(CONTAINERID, it)
        }
        // commitNow applies the change before select returns.
        transaction.show(page).commitNow()
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index; tab.textColor = if (i == index) 0xff45BDB4.toInt() else Color.BLACK }
    }

    class MainActivityUI : AnkoComponent<MainActivity> {
        override fun createView(ui: AnkoContext<MainActivity>): View = with(ui) {
            verticalLayout {
                verticalLayout {
                    id = owner.CONTAINERID
                }.lparams(matchParent, 0) { weight = 1f }
                linearLayout {
                    backgroundColor = Color.WHITE
                    for (i in owner.titles.indices) {
                        owner.tabs.add(textView(owner.titles[i]) {
                            gravity = Gravity.CENTER
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 40))
                            // Each loop pass captures its own i, so each tab opens its own page.
                            onClick { owner.select(i) }
                        }.lparams(0, UIUtils.getWR1080P(ctx, 150)) { weight = 1f })
                    }
                }.lparams(matchParent, wrapContent)
            }
        }
    }
}
