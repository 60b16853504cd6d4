/*
 * Builds a settings screen in code with Anko: a scrolling column holding a back button, a banner
 * image, and four white rounded rows for clearing the image cache, opening feedback, checking for
 * updates and logging out. onCreate installs the view tree, then finds the cache-size label by id
 * and fills it from GlideCacheUtil. clearCache later rewrites that same label. The cache, update
 * and logout rows reach the activity through the AnkoContext owner, which is why clearCache and
 * logout are public. Clearing the cache and logging out both ask for confirmation in an alert
 * first.
 */
package com.fensania.bianjie

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.fensania.bianjie.utils.GlideCacheUtil
import com.fensania.bianjie.utils.PyerUtils
import com.fensania.bianjie.utils.UIUtils.getTextSizePX
import com.fensania.bianjie.utils.UIUtils.getWR1080P

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView

import track.com.pandaeyes.common.UserUtils

class UC_SettingActivity : AppCompatActivity() {
    /**
     * Label for the cache size, found in onCreate. It is null until then, so the safe calls below
     * simply skip the update if it is not set.
     */
    var cacheText: TextView? = null

    /**
     * Only the positive button acts: it clears Glide's image caches, writes the freshly read total
     * size into cacheText and shows a toast. The negative button has an empty handler, so it just
     * closes the dialog.
     */
    fun clearCache() {
        alert("你确定要清除删除吗?", "清除缓存") {
            positiveButton(android.R.string.yes) {
                GlideCacheUtil.getInstance().clearImageAllCache(this@UC_SettingActivity)
                // The size is read after the clear call so the label reflects the state after
                // clearing, not the size shown before the dialog opened.
                cacheText?.setText(GlideCacheUtil.getInstance().getTotalCacheSize(this@UC_SettingActivity))
                Toast.makeText(this@UC_SettingActivity, "清除成功!", Toast.LENGTH_SHORT).show()
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }




    /**
     * The positive button drops the stored login through UserUtils, then opens LoginActivity.
     * CLEAR_TASK together with NEW_TASK finishes this activity and every other one in the task, so
     * Back from the login screen cannot return to signed-in screens. Cancelling does nothing.
     */
    fun logout() {
        alert("你确定要退出登录吗?", "退出登录") {
            positiveButton(android.R.string.yes) {
                //退出登录
                UserUtils.getInstance().logOut()
                startActivity(Intent(this@UC_SettingActivity, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    /**
     * Order matters here: setContentView must build the views before findViewById can find
     * R.id.cacheText. The size text is then set once at startup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UC_SettingActivityUI().setContentView(this)
        cacheText = findViewById<TextView>(R.id.cacheText)
        cacheText?.setText(GlideCacheUtil.getInstance().getTotalCacheSize(this))
    }

    /**
     * Builds the whole view tree. The owner is the activity passed to setContentView, and it is
     * how click handlers reach finish, clearCache, logout and the activity argument for
     * checkUpdate.
     */
    class UC_SettingActivityUI : AnkoComponent<UC_SettingActivity> {
        override fun createView(ui: AnkoContext<UC_SettingActivity>) = with(ui) {
            nestedScrollView {
                verticalLayout {
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // Every padding and margin in this layout comes from getWR1080P with ctx
                        // and a fixed design value, so all spacing scales the same way.
                        leftPadding = getWR1080P(ctx, 57)
                        topPadding = getWR1080P(ctx, 27)

                        imageView {
                            imageResource = R.mipmap.ic_back
                            onClick {
                                // Closes the settings screen, the same as pressing Back.
                                owner.finish()
                            }
                        }

                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    // Full-width banner with wrap-content height. Its side margins (50 and 56)
                    // differ slightly from the 56 used by the rows below.
                    imageView {
                        imageResource = R.mipmap.bg_setting

                    }.lparams {
                        height = wrapContent
                        width = matchParent
                        leftMargin = getWR1080P(ctx, 50)
                        topMargin = getWR1080P(ctx, 32)
                        rightMargin = getWR1080P(ctx, 56)
                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // The rounded card is drawn in code as a white rectangle with 10dp
                        // corners. Each of the four rows builds its own GradientDrawable, so
                        // changing one row's look does not affect the others.
                        backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = getWR1080P(ctx, 32)
                        topPadding = getWR1080P(ctx, 46)
                        bottomPadding = getWR1080P(ctx, 45)
                        rightPadding = getWR1080P(ctx, 35)
                        gravity = Gravity.CENTER_VERTICAL
                        // The click is set on the whole row, so tapping anywhere on it, not only
                        // on the trailing button image, opens the confirmation.
                        onClick {
                            owner.clearCache()
                        }
                        imageView {
                            imageResource = R.mipmap.ic_setting_cache

                        }

                        verticalLayout {
                            textView {
                                text = "清除缓存"
                                textColor = Color.parseColor("#ff333333")
                                // getTextSizePX yields pixels, while the textSize setter expects
                                // sp, so px2sp converts the value first. Dropping the conversion
                                // would scale the text twice on dense screens.
                                textSize = px2sp(getTextSizePX(ctx, 44))

                            }

                            textView {
                                // onCreate looks up this id. The view is created with no text and
                                // gets the cache size only there and after a clear, so changing
                                // the id breaks both updates.
                                id = R.id.cacheText
                                textColor = Color.parseColor("#FF999999")
                                textSize = px2sp(getTextSizePX(ctx, 38))

                            }

                        }.lparams {
                            // Width 0 with weight 1 makes this column take all the space left
                            // between the leading icon and the trailing image. That pushes the
                            // trailing image to the right edge of the card.
                            width = 0
                            height = wrapContent
                            leftMargin = getWR1080P(ctx, 34)
                            weight = 1.0f
                        }

                        imageView {
                            imageResource = R.mipmap.btn_setting_clear

                        }

                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        // Each row uses the same 55 top margin and 56 side margins, so the cards
                        // stack evenly spaced and aligned.
                        topMargin = getWR1080P(ctx, 55)
                        rightMargin = getWR1080P(ctx, 56)
                        leftMargin = getWR1080P(ctx, 56)


                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = getWR1080P(ctx, 32)
                        topPadding = getWR1080P(ctx, 46)
                        bottomPadding = getWR1080P(ctx, 45)
                        rightPadding = getWR1080P(ctx, 35)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                                // Opens UC_FeekBackActivity with no extras. This row calls
                                // startActivity directly instead of going through the owner.
                                startActivity<UC_FeekBackActivity>()
                        }
                        imageView {
                            imageResource = R.mipmap.ic_setting_fb
                        }

                        verticalLayout {
                            textView {
                                text = "功能反馈"
                                textColor = Color.parseColor("#ff333333")
                                textSize = px2sp(getTextSizePX(ctx, 44))

                            }

                            textView {

                                text = "我们将即时改进"
                                textColor = Color.parseColor("#FF999999")
                                textSize = px2sp(getTextSizePX(ctx, 38))


                            }

                        }.lparams {
                            width = 0
                            height = wrapContent
                            leftMargin = getWR1080P(ctx, 34)
                            weight = 1.0f
                        }

                        imageView {
                            imageResource = R.mipmap.btn_setting_fb

                        }

                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = getWR1080P(ctx, 55)
                        rightMargin = getWR1080P(ctx, 56)
                        leftMargin = getWR1080P(ctx, 56)


                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = getWR1080P(ctx, 32)
                        topPadding = getWR1080P(ctx, 46)
                        bottomPadding = getWR1080P(ctx, 45)
                        rightPadding = getWR1080P(ctx, 35)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick{
                            // Passes the activity and true to PyerUtils.checkUpdate. No
                            // confirmation dialog sits in front of this row, unlike the cache and
                            // logout rows.
                            PyerUtils.checkUpdate(owner,true)
                        }
                        imageView {
                            imageResource = R.mipmap.ic_setting_bj
                        }

                        verticalLayout {
                            textView {
                                text = "当前版本"
                                textColor = Color.parseColor("#ff333333")
                                textSize = px2sp(getTextSizePX(ctx, 44))

                            }

                        }.lparams {
                            width = 0
                            height = wrapContent
                            leftMargin = getWR1080P(ctx, 34)
                            weight = 1.0f
                        }

                        // This row has no trailing button image; the version label takes its place
                        // at the right edge.
                        textView {

                            // The version shown is built from two literals, giving "V1.1". It is
                            // not read from the installed package, so it must be edited here
                            // whenever the release changes.
                            text = "V" + "1.1"
                            textColor = Color.parseColor("#FF999999")
                            textSize = px2sp(getTextSizePX(ctx, 38))


                        }

                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = getWR1080P(ctx, 55)
                        rightMargin = getWR1080P(ctx, 56)
                        leftMargin = getWR1080P(ctx, 56)

                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = getWR1080P(ctx, 32)
                        topPadding = getWR1080P(ctx, 46)
                        bottomPadding = getWR1080P(ctx, 45)
                        rightPadding = getWR1080P(ctx, 35)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick{
                            // Goes through logout's dialog, so a single tap never signs the user
                            // out without confirmation.
                            owner.logout()
                        }
                        imageView {
                            imageResource = R.mipmap.ic_setting_logout
                        }

                        verticalLayout {
                            textView {
                                text = "退出登录"
                                textColor = Color.parseColor("#ff333333")
                                textSize = px2sp(getTextSizePX(ctx, 44))
                            }


                        }.lparams {
                            width = 0
                            height = wrapContent
                            leftMargin = getWR1080P(ctx, 34)
                            weight = 1.0f
                        }

                        imageView {
                            imageResource = R.mipmap.btn_setting_logout
                        }

                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = getWR1080P(ctx, 55)
                        rightMargin = getWR1080P(ctx, 56)
                        leftMargin = getWR1080P(ctx, 56)
                    }


                }

            }

        }


    }
}
