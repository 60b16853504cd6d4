/*
 * Builds a share panel as an Anko view: a padded vertical layout with a background image, holding
 * two horizontal rows of three equal-width cells. Each cell is an icon above a black label and
 * gets a fixed numeric view id, so code holding the inflated view can look up each target by that
 * id and attach its own behaviour. Each row is driven by three parallel arrays read by one loop.
 */
package com.fensania.bianjie.component.uploader

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.fensania.bianjie.R
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.*

class UmShareUI : AnkoComponent<RelativeLayout> {

    override fun createView(ui: AnkoContext<RelativeLayout>) = with(ui) {
        verticalLayout {
            // One value, scaled by UIUtils.getWR1080P, is used for all four sides of the padding.
            setPadding(UIUtils.getWR1080P(ctx, 50), UIUtils.getWR1080P(ctx, 50), UIUtils.getWR1080P(ctx, 50), UIUtils.getWR1080P(ctx, 50))
            backgroundResource = R.mipmap.bg_share_bg
            // strs, imgs and ids are parallel: index i gives the label, icon and view id of the
            // i-th cell, so they must stay in the same order.
            val strs = arrayOf("微信", "微信朋友圈", "微博")
            val imgs = arrayOf(R.mipmap.ic_share_wx, R.mipmap.ic_share_circle, R.mipmap.ic_share_sina)
            // view ids of the share targets in the first row
            val ids = arrayOf(2368592, 2368593, 2368594)
            linearLayout {
                orientation = LinearLayout.HORIZONTAL
                // The range 0..2 reads exactly three entries, so adding a target needs all three
                // arrays and this range extended together.
                for (i in 0..2){
                    verticalLayout {
                        id = ids[i]
                        gravity = Gravity.CENTER
                        imageView(imgs[i]) {}
                        textView {
                            topPadding = dip(10)
                            text = strs[i]
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColor = 0xff000000.toInt()
                            // textSize is set in sp, so the pixel size from getTextSizePX is
                            // converted back with px2sp.
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 43)).toFloat()
                        }
                    }.lparams() {
                        // Zero width with weight 1 gives the three cells equal shares of the row,
                        // so a 900 px wide row yields 300 px cells whatever the label lengths.
                        width = 0
                        weight = 1f
                        height = wrapContent
                    }
                }
            }.lparams(matchParent, wrapContent) {
                // The first row sits further from the panel top (90 scaled units) than the second
                // row sits from the first (50).
                topMargin = UIUtils.getWR1080P(ctx, 90)
            }

            // The second row is built exactly like the first, only from its own label, icon and id
            // arrays.
            val strs2 = arrayOf("QQ好友", "QQ空间", "复制链接")
            val imgs2 = arrayOf(R.mipmap.ic_share_qq, R.mipmap.ic_share_qzone, R.mipmap.ic_share_copy)
            // view ids of the share targets in the second row
            val ids2 = arrayOf(2368595, 2368596, 2368597)
            linearLayout {
                orientation = LinearLayout.HORIZONTAL
                for (i in 0..2){
                    verticalLayout {
                        id = ids2[i]
                        gravity = Gravity.CENTER
                        imageView(imgs2[i]) {}
                        textView {
                            topPadding = dip(10)
                            text = strs2[i]
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColor = 0xff000000.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 43)).toFloat()
                        }
                    }.lparams() {
                        width = 0
                        weight = 1f
                        height = wrapContent
                    }
                }
            }.lparams(matchParent, wrapContent) {
                topMargin = UIUtils.getWR1080P(ctx, 50)
            }
        }
    }
}
