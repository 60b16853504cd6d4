/*
 * Builds this activity's screen in code with Anko: a back-button row, a title row, two tab labels
 * and a ViewPager that fills the rest of the screen. The labels and the pager stay in step in two
 * ways: tapping a label moves the pager and flips the labels' selected flags, and the pager's page
 * listener flips the same flags when the user swipes. Each label's background and text color come
 * from the activity's two state-list helpers, keyed on state_selected, so toggling isSelected
 * alone restyles the label. The pager's adapter gets the two tab titles and the activity's support
 * fragment manager.
 */
package com.fensania.bianjie.child

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensania.bianjie.R
import com.fensania.bianjie.adapter.HarvestFramgentPageAdapter
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class C_HarvestActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Anko's setContentView runs createView with this activity as owner and installs the
        // returned view.
        C_HarvestActivityUI().setContentView(this)
    }

    class C_HarvestActivityUI:AnkoComponent<C_HarvestActivity>{
        override fun createView(ui: AnkoContext<C_HarvestActivity>): View = with(ui) {
            // The click and page listeners capture these nullable label references. Each is
            // assigned at the end of its label's block, so both are set before any user event can
            // arrive, and the safe calls cover the null case anyway.
            var oneT:TextView? = null
            var twoT:TextView? = null
            // The pager is created before the layout DSL so the label click handlers can refer to
            // it. It is only attached to the layout at the very end.
            val vp = ViewPager(ui.ctx)
            verticalLayout {
                linearLayout {
                    topPadding = UIUtils.getWR1080P(ctx, 27)
                    leftPadding =UIUtils.getWR1080P(ctx,57)
                    rightPadding =UIUtils.getWR1080P(ctx,57)
                    orientation = LinearLayout.HORIZONTAL
                    imageView {
                        setImageResource(R.mipmap.ic_back)
                        onClick {
                            // owner is the hosting activity, so tapping the back arrow closes the
                            // screen.
                            owner.finish()
                        }
                    }
                }.lparams(matchParent,wrapContent)
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    leftPadding =UIUtils.getWR1080P(ctx,63)
                    rightPadding =UIUtils.getWR1080P(ctx,63)
                    topPadding =UIUtils.getWR1080P(ctx,73)
                    gravity = Gravity.CENTER_VERTICAL
                    textView {
                        text = "我的收获"
                        textColor = 0xFF000000.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ctx,72)).toFloat()
                    }.lparams(wrapContent,wrapContent){
                            // A width of 0 with weight 1 gives the title all the leftover width.
                            // This pushes the image to the right edge. INVISIBLE, unlike GONE,
                            // keeps that image's space in the row.
                            width = 0
                            weight = 1f
                        }
                    imageView {
                        setImageResource(R.mipmap.ic_launcher)
                        visibility = View.INVISIBLE
                    }
                }.lparams(matchParent,wrapContent)
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    textView {
                            text = "一级人脉"
                            padding = dip(5)
                            backgroundDrawable = owner.getCodeStatusBackGround()
                            setTextColor(owner.getCodeTextColor())
                            textSize = px2sp(UIUtils.getTextSizePX(ctx,33)).toFloat()
                            onClick {
                                // The guard skips work when the current tab is tapped again.
                                // Passing false switches pages without the scroll animation.
                                if (vp.currentItem != 0){
                                    vp.setCurrentItem(0,false)
                                    oneT?.isSelected = true
                                    twoT?.isSelected = false
                                }
                            }
                            // The first label starts selected to match the pager's initial item 0.
                            isSelected = true
                        oneT = this
                    }
                    textView {
                            text = "二级人脉"
                            backgroundDrawable = owner.getCodeStatusBackGround()
                            setTextColor(owner.getCodeTextColor())
                            padding = dip(5)
                            textSize = px2sp(UIUtils.getTextSizePX(ctx,33)).toFloat()
                            onClick {
                                // This mirrors the first label's handler for page 1. The label
                                // flags are set in the reverse order.
                                if (vp.currentItem != 1){
                                    vp.setCurrentItem(1,false)
                                    oneT?.isSelected = false
                                    twoT?.isSelected = true
                                }
                            }
                        lparams(wrapContent,wrapContent){
                            leftMargin = dip(5)
                        }
                        twoT = this
                    }
                }.lparams(wrapContent,wrapContent){
                  leftMargin = UIUtils.getWR1080P(ctx,59)
                }

                // A MATCH_PARENT height with weight 1 in the vertical parent makes the pager take
                // the space left below the three header rows.
                val vpl = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                vpl.weight = 1f
                // the pager needs an id to host its fragment pages
                vp.id = 2368597
                vp.layoutParams = vpl
                var titles = arrayOf("一级人脉","二级人脉")
                // The titles array is passed in tab order, index 0 then 1, which matches the
                // positions the labels and listener use.
                val adapter = HarvestFramgentPageAdapter(owner.supportFragmentManager,titles)
                vp.adapter = adapter
                vp.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                    override fun onPageScrollStateChanged(state: Int) {

                    }
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }
                    // This keeps the labels in step when the page changes by swiping. Any position
                    // other than 0 or 1 leaves both labels untouched.
                    override fun onPageSelected(position: Int) {
                        when (position) {
                            0 -> {
                                oneT?.isSelected = true
                                twoT?.isSelected = false
                            }
                            1 -> {
                                oneT?.isSelected = false
                                twoT?.isSelected = true
                            }
                        }
                    }

                })
                // The pager is added last, so it sits below the tab row.
                addView(vp)
            }
        }
    }

    /**
     * Builds the label background. The first state array, state_selected, pairs with the first
     * drawable, and the negated attribute means "not selected" and pairs with the second drawable.
     * The two drawables differ only in their color argument: 0xFF45BDB4 when selected and
     * 0xFF999999 otherwise.
     */
    fun getCodeStatusBackGround(): StateListDrawable {

        return UIUtils.getStateListDrawable(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected),

                UIUtils.gGradientDrawable(Color.TRANSPARENT, Color.WHITE,dip(1), 0xFF45BDB4.toInt() ,dip(5).toFloat()),
                UIUtils.gGradientDrawable(Color.TRANSPARENT, Color.WHITE,dip(1), 0xFF999999.toInt() ,dip(5).toFloat())
        )
    }

    /**
     * Uses the same two colors as the background, in the same selected/unselected order, so each
     * label's text always matches its border color.
     */
    fun getCodeTextColor(): ColorStateList {
        return UIUtils.gTextColorStateList(
                0xFF45BDB4.toInt(),
                0xFF999999.toInt(),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected))
    }
}
