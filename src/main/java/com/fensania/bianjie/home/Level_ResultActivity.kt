/*
 * Shows a read-only receipt screen after a payment, built in code with Anko instead of an XML
 * layout. The activity hands layout building to its nested AnkoComponent. That component reads the
 * order details once from the shared WXPayEntryActivity.wxPayPojo while it builds the view tree,
 * so that holder must be filled before the activity starts, and later changes never reach the
 * screen. When the activity is destroyed it calls WXPayEntryActivity.clear() on the same holder.
 * The back arrow and the bottom button both just finish the activity.
 */
package com.fensania.bianjie.home

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.fensania.bianjie.R
import com.fensania.bianjie.utils.UIUtils
import com.fensania.bianjie.wxapi.WXPayEntryActivity
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Hosts the receipt layout and holds no state of its own; every shown value comes from
 * WXPayEntryActivity.
 */
class Level_ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Anko's setContentView runs createView with this activity as owner and installs the
        // returned root view, so no layout resource is used.
        Level_ResultActivityUI().setContentView(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy(). The layout has already copied what it needs into its
        // TextViews, so clearing the shared holder here does not change what was shown.
        WXPayEntryActivity.clear()
    }

    /**
     * Builds the whole view tree in one pass. Values are read when the views are built and are
     * never bound again.
     */
    class Level_ResultActivityUI : AnkoComponent<Level_ResultActivity> {
        override fun createView(ui: AnkoContext<Level_ResultActivity>): View = with(ui) {
            // Read once. Each field below goes through a null-safe chain, so a missing data or
            // order_info object gives a null value and does not throw.
            val pojo = WXPayEntryActivity.wxPayPojo

            verticalLayout {
                linearLayout {
                    // All spacing goes through UIUtils.getWR1080P with a design value such as 57,
                    // so gaps scale with the screen and are not fixed dp.
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 27)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 57)
                    orientation = LinearLayout.HORIZONTAL
                    imageView {
                        imageResource = R.mipmap.ic_back
                        onClick {
                            // owner is the activity passed to setContentView. The Anko coroutines
                            // onClick runs this handler as a coroutine on the UI thread.
                            owner.finish()
                        }
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 63)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 63)
                    topPadding = UIUtils.getWR1080P(ui.ctx, 73)
                    gravity = Gravity.CENTER_VERTICAL

                    textView {
                        textColor = 0xff000000.toInt()
                        text = "付款申请"
                        // getTextSizePX gives a size in pixels, but the textSize setter takes sp,
                        // so px2sp converts it back. Without it the text would be scaled twice on
                        // high-density screens.
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 72))
                    }.lparams {
                        // A zero width with weight 1 lets the title take all space left over by
                        // the icon on its right.
                        width = 0
                        height = wrapContent
                        weight = 1f
                    }
                    imageView {
                        // INVISIBLE, not GONE, so the icon still takes up its size. This keeps the
                        // row's height and right-hand gap even though nothing shows.
                        visibility = View.INVISIBLE
                        imageResource = R.mipmap.ic_launcher
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }

                imageView {
                    imageResource = R.mipmap.bg_pay_succ
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    // These margins (50, 32, 56) match the card's margins further down, so the
                    // banner and the card line up at both edges.
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 50)
                    topMargin = UIUtils.getWR1080P(ui.ctx, 32)
                    rightMargin = UIUtils.getWR1080P(ui.ctx, 56)
                }
                verticalLayout {
                    backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(0xffffffff.toInt())
                        // A radius of 10 dp for the card's rounded white background, converted to
                        // pixels through the view's context.
                        cornerRadius = context.dip(10).toFloat()
                    }
                    leftPadding = UIUtils.getWR1080P(ui.ctx, 32)
                    rightPadding = UIUtils.getWR1080P(ui.ctx, 32)

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        topPadding = UIUtils.getWR1080P(ui.ctx, 25)
                        bottomPadding = UIUtils.getWR1080P(ui.ctx, 25)

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            // With height matchParent below, the left labels stretch to the row's
                            // full height. They sit at its bottom, level with the lower line of
                            // the right-hand column rather than the tall amount.
                            gravity = Gravity.BOTTOM

                            textView {
                                text = "支付成功"
                                textColor = 0xff45bdb4.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            }
                            textView {
                                text = ""
                                textColor = 0xff45bdb4.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            }
                        }.lparams {
                            width = wrapContent
                            height = matchParent
                        }
                        verticalLayout {
                            textView {
                                gravity = Gravity.RIGHT
                                // String concatenation with a nullable value: if any link in the
                                // chain is null, the text reads "¥null". If total_needpay is 99,
                                // it reads "¥99".
                                text = "¥" + pojo.data?.order_info?.total_needpay
                                textColor = 0xff212121.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 96))
                            }
                            // The check is case-sensitive. A label containing "SVIP" shows the
                            // SVIP line, and any other label, or none, shows the VIP line.
                            textView {
                                gravity = Gravity.RIGHT
                                text = if (pojo.data?.order_info?.label?.contains("SVIP") == true) "成功获取\"SVIP资格\"" else "成功获取\"VIP资格\""
                                textColor = 0xff212121.toInt()
                                singleLine = true
                                // With singleLine, a label too long for the remaining width is cut
                                // off with an ellipsis at the end and does not wrap.
                                ellipsize = TextUtils.TruncateAt.END
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            }
                        }.lparams {
                            // Takes the width left after the wrap-content labels on the left.
                            // Gravity RIGHT above then pushes the amount and label to the card's
                            // right edge.
                            width = 0
                            weight = 1f
                            height = wrapContent
                        }
                    }

                    view {
                        backgroundColor = ctx.resources.getColor(R.color.colorLine)
                    }.lparams {
                        // lparams values are in pixels, so each divider is exactly one physical
                        // pixel high on every screen.
                        height = 1
                        width = matchParent
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        topPadding = UIUtils.getWR1080P(ui.ctx, 25)
                        bottomPadding = UIUtils.getWR1080P(ui.ctx, 25)

                        textView {
                            text = "订单编码"
                            textColor = 0xff212121.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        }

                        textView {
                            leftPadding = UIUtils.getWR1080P(ui.ctx, 25)
                            // Kotlin's nullable toString() turns a missing order_sn into the text
                            // "null" instead of throwing.
                            text = pojo.data?.order_info?.order_sn.toString()
                            textColor = 0xff999999.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        }
                    }

                    view {
                        backgroundColor = ctx.resources.getColor(R.color.colorLine)
                    }.lparams {
                        height = 1
                        width = matchParent
                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        topPadding = UIUtils.getWR1080P(ui.ctx, 25)
                        bottomPadding = UIUtils.getWR1080P(ui.ctx, 25)

                        textView {
                            text = "当前状态"
                            textColor = 0xff212121.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        }

                        textView {
                            leftPadding = UIUtils.getWR1080P(ui.ctx, 25)
                            // A fixed string, not read from the order data; this screen always
                            // shows the same status.
                            text = "已完成"
                            textColor = 0xff999999.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        }
                    }

                    view {
                        backgroundColor = ctx.resources.getColor(R.color.colorLine)
                    }.lparams {
                        height = 1
                        width = matchParent
                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        topPadding = UIUtils.getWR1080P(ui.ctx, 25)
                        bottomPadding = UIUtils.getWR1080P(ui.ctx, 25)

                        textView {
                            text = "下单时间"
                            textColor = 0xff212121.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        }

                        textView {
                            leftPadding = UIUtils.getWR1080P(ui.ctx, 25)
                            // Like order_sn, a missing create_time shows as "null". A non-null
                            // value shows in whatever form its toString() gives, with no date
                            // formatting here.
                            text = pojo.data?.order_info?.create_time.toString()
                            textColor = 0xff999999.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                        }
                    }
                }.lparams {
                    height = wrapContent
                    width = matchParent
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 50)
                    topMargin = UIUtils.getWR1080P(ui.ctx, 32)
                    rightMargin = UIUtils.getWR1080P(ui.ctx, 56)
                }

                button {
                    onClick {
                        owner.finish()
                    }
                    // Same rounded-rectangle approach as the card, with a 5 dp radius and the same
                    // teal as the status labels.
                    backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(0xff45bdb4.toInt())
                        cornerRadius = context.dip(5).toFloat()
                    }
                    text = "完成"
                    textColor = 0xffffffff.toInt()
                    textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    topMargin = UIUtils.getWR1080P(ui.ctx, 49)
                    leftMargin = UIUtils.getWR1080P(ui.ctx, 60)
                    rightMargin = UIUtils.getWR1080P(ui.ctx, 60)
                }
            }
            // Returns the root that the verticalLayout above attached to the AnkoContext. The
            // framework needs this value as the content view.
            ui.view
        }
    }
}
