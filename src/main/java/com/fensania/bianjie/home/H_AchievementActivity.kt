/*
 * Builds the signed-in user's achievement screen in code and fills it with data from the server.
 * The screen has a back button and a title, then a rounded card with the avatar, member label, ID,
 * name and three counters, then a second card with four tappable rows. The nested Anko component
 * gives fixed resource ids to the views that show values, and the activity finds those ids later
 * and writes into them. onCreate installs this layout before onResume runs. onResume starts the
 * home-data request, and its success callback fills the views by id. While UserUtils holds user
 * info, the request is sent again on each resume, so the values reload whenever the screen
 * returns.
 */
package com.fensania.bianjie.home

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.UserInfoPojo
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

/**
 * Hosts the achievement screen. It creates no views itself: the layout comes from
 * H_AchievementActivityUI, and didGetUserInfo fills the layout's id-tagged views once the request
 * succeeds.
 */
class H_AchievementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the Anko layout into this activity. It must come before any findViewById call,
        // and the lifecycle guarantees that by running onCreate before onResume.
        H_AchievementActivityUI().setContentView(this)
    }

    /**
     * Requests the user's home data for the given unionid and, on a success code, pushes each
     * field into the matching view by id. Any missing field falls back to a default instead of
     * leaving stale text. The view ids used here must match the ids assigned in
     * H_AchievementActivityUI, or findViewById returns null and the assignment throws.
     */
    private fun didGetUserInfo(unionid: String) {
        // Builds the request parameters through RequestUtils.getSignMap from the two names "user"
        // and "getHome" plus a map holding the unionid and the "mark" entry.
        val map = RequestUtils.getSignMap("user", "getHome", mapOf(
                Pair("unionid", unionid),
                Pair("mark", "3")
        ))
        // Only the first lambda does any work. The two lambdas after it are empty, so any other
        // outcome the request reports leaves the screen unchanged.
        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getUserInfo(map), { t: UserInfoPojo ->
            if (t.errcode.equals("200")) {
                // Loads the avatar URL into the avatar view, with the activity as Glide's context,
                // so the load is tied to this activity. A null head_img still goes through the
                // placeholder and error images set below.
                Glide
                        .with(this)
                        .load(t.data?.user_info?.head_img)
                        .placeholder(R.mipmap.ic_launcher) //图片加载出来前，显示的图片
                        .error(R.mipmap.ic_launcher) //图片加载失败后，显示的图片
                        .transform(GlideRoundTransform(this))
                        .into(findViewById<ImageView>(R.id.H_AchievementActivityImageViewAvatar))
                // If member_type_years is present, the label is its label directly followed by its
                // years, with no separator: a label "VIP" and years "2" give "VIP2". If the object
                // is missing, the text is "普通用户".
                findViewById<TextView>(R.id.H_AchievementActivityLabelName).text = t.data?.user_info?.member_type_years?.let { "${t.data?.user_info?.member_type_years?.label}${t.data?.user_info?.member_type_years?.years}" } ?: "普通用户"
                findViewById<TextView>(R.id.H_AchievementActivityLabelUserID).text = "编界号: ${t.data?.user_info?.user_id}"
                findViewById<TextView>(R.id.H_AchievementActivityLabelUserName).text = t.data?.user_info?.user_name ?: ""
                // These counters fall back to "0" when the response, its data or user_info, or the
                // single field is null. That way a partial response still shows a number in every
                // slot.
                findViewById<TextView>(R.id.H_AchievementActivityLabelReadTimes).text = t.data?.user_info?.viewed_times ?: "0"
                findViewById<TextView>(R.id.H_AchievementActivityLabelSharedTimes).text = t.data?.user_info?.shared_times ?: "0"
                findViewById<TextView>(R.id.H_AchievementActivityLabelInvitedOrders).text = t.data?.user_info?.invited_orders ?: "0"
                // The article count feeds the "历史文章" row of the menu card, not the top card.
                findViewById<TextView>(R.id.H_AchievementActivityLabelArticleCount).text = t.data?.user_info?.articles ?: "0"
                // The invited-vips count feeds the "我的人脉" row.
                findViewById<TextView>(R.id.H_AchievementActivityLabelInvitedCount).text = t.data?.user_info?.invited_vips ?: "0"
                // reward_count feeds the "平台奖励" row through the RewardPlatform id.
                findViewById<TextView>(R.id.H_AchievementActivityLabelRewardPlatform).text = t.data?.user_info?.reward_count ?: "0"
            }
        }, {

        }
                , {
        })
    }

    /**
     * Reloads the user's data each time the activity comes back to the front. Values changed on
     * the screens opened from the menu rows therefore show up after the user returns.
     */
    override fun onResume() {
        super.onResume()
        val uio = UserUtils.instance.userInfo
        // Without stored user info, no request is sent. The value views then keep their built-in
        // state: mostly empty text and the avatar view with no image.
        if (uio != null) {
            didGetUserInfo(uio.unionid)
        }
    }


    /**
     * Builds the whole view tree for H_AchievementActivity in code. The layout is a vertical stack
     * of a back-button row, a title, and a scroll area with two rounded white cards. The layout
     * creates no data of its own: views that show values get ids from R.id, which didGetUserInfo
     * looks up later.
     */
    class H_AchievementActivityUI : AnkoComponent<H_AchievementActivity> {
        /**
         * Turns off the lint checks named ResourceType and ResourceAsColor for this method, which
         * assigns R.id values and reads a color resource directly.
         */
        @SuppressLint("ResourceType", "ResourceAsColor")
        override fun createView(ui: AnkoContext<H_AchievementActivity>) = with(ui) {
            verticalLayout {
                linearLayout {
                    // Every size and margin in this layout is a design number passed through
                    // UIUtils.getWR1080P with the context. Changing a spacing means changing that
                    // number, not a dp value.
                    leftPadding = UIUtils.getWR1080P(ctx, 57)
                    topPadding = UIUtils.getWR1080P(ctx, 27)
                    orientation = LinearLayout.HORIZONTAL
                    imageView {
                        onClick {
                            // ui.owner is the H_AchievementActivity this layout was set on, so
                            // tapping the back image closes the screen.
                            ui.owner.finish()
                        }
                        imageResource = R.mipmap.ic_back
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }
                textView {
                    text = "我的成就"
                    // The ARGB literal 0xFF000000 is a Long (4278190080), which is above
                    // Int.MAX_VALUE. toInt() keeps the same 32 bits as the Int -16777216, which is
                    // opaque black. Every color below uses the same pattern.
                    textColor = 0xFF000000.toInt()
                    // TextView.textSize is set in sp, so the pixel value from
                    // UIUtils.getTextSizePX is first converted with Anko's px2sp, which divides by
                    // the display's scaled density.
                    textSize = px2sp(UIUtils.getTextSizePX(ctx, 72))
                }.lparams {
                    leftMargin = UIUtils.getWR1080P(ctx, 63)
                    topMargin = UIUtils.getWR1080P(ctx, 72)
                }
                nestedScrollView {
                    // Turns off the overscroll glow and stretch at the ends of the scroll area.
                    overScrollMode = View.OVER_SCROLL_NEVER
                    verticalLayout {
                        //info
                        verticalLayout {
                            // Each card's white fill and corners come from a GradientDrawable, not
                            // an image. The 10dp radius is converted to pixels by dip and passed
                            // as a float.
                            backgroundDrawable = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                setColor(0xFFFFFFFF.toInt())
                                cornerRadius = dip(10).toFloat()
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                                leftPadding = UIUtils.getWR1080P(ctx, 31)
                                topPadding = UIUtils.getWR1080P(ctx, 57)
                                bottomPadding = UIUtils.getWR1080P(ctx, 40)
                                rightPadding = UIUtils.getWR1080P(ctx, 73)

                                imageView {
                                    // This id links the view to the Glide load in didGetUserInfo.
                                    // Nothing here sets an image, so the view stays blank until
                                    // the load starts.
                                    id = R.id.H_AchievementActivityImageViewAvatar
                                }.lparams {
                                    width = UIUtils.getWR1080P(ctx, 243)
                                    height = UIUtils.getWR1080P(ctx, 243)
                                }
                                // Stacks the three identity lines beside the avatar. matchParent
                                // width lets this column use all the space left after the avatar
                                // and the leftMargin.
                                verticalLayout {
                                    textView {
                                        id = R.id.H_AchievementActivityLabelName
                                        textColor = 0xFF45BDB4.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 62))
                                    }
                                    textView {
                                        id = R.id.H_AchievementActivityLabelUserID
                                        textColor = 0xFF333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                    textView {
                                        id = R.id.H_AchievementActivityLabelUserName
                                        textColor = 0xFF333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 34)
                                    width = matchParent
                                    height = wrapContent
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                leftPadding = UIUtils.getWR1080P(ctx, 47)
                                rightPadding = UIUtils.getWR1080P(ctx, 47)
                                bottomPadding = UIUtils.getWR1080P(ctx, 32)

                                // label and ids are read in parallel by index, so both arrays must
                                // keep the same order and length. With the loop range 0..2, index
                                // 0 pairs "被阅读数" with the ReadTimes view that didGetUserInfo fills
                                // from viewed_times.
                                val label = arrayOf("被阅读数", "被分享数", "推广订单")
                                val ids = arrayOf(R.id.H_AchievementActivityLabelReadTimes, R.id.H_AchievementActivityLabelSharedTimes, R.id.H_AchievementActivityLabelInvitedOrders)
                                // 0..2 is inclusive, so three columns are built, one per array
                                // entry. Adding a column means growing both arrays and this range
                                // together.
                                for (i in 0..2) {
                                    verticalLayout {
                                        gravity = Gravity.CENTER
                                        textView {
                                            text = label[i]
                                            textColor = 0xFF333333.toInt()
                                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                        }.lparams {
                                            gravity = Gravity.CENTER
                                        }
                                        textView {
                                            // Only the value text gets an id. The caption text is
                                            // fixed and never looked up again.
                                            id = ids[i]
                                            textColor = 0xFF999999.toInt()
                                            textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                        }.lparams {
                                            gravity = Gravity.CENTER
                                        }
                                    }.lparams {
                                        // A width of 0 with weight 1 splits the row's inner width
                                        // equally among the three columns. For example, 900 pixels
                                        // after padding gives each column 300.
                                        width = 0
                                        height = wrapContent
                                        weight = 1f
                                    }
                                }
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            topMargin = UIUtils.getWR1080P(ctx, 49)
                            leftMargin = UIUtils.getWR1080P(ctx, 56)
                            rightMargin = UIUtils.getWR1080P(ctx, 56)
                        }
                        //menu
                        verticalLayout {
                            backgroundDrawable = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                setColor(0xFFFFFFFF.toInt())
                                cornerRadius = dip(10).toFloat()
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                bottomPadding = UIUtils.getWR1080P(ctx, 36)
                                topPadding = UIUtils.getWR1080P(ctx, 39)
                                leftPadding = UIUtils.getWR1080P(ctx, 50)
                                rightPadding = UIUtils.getWR1080P(ctx, 18)
                                gravity = Gravity.CENTER_VERTICAL

                                // The Anko coroutine onClick passes the clicked view as nullable.
                                // The non-null assertion throws if it is ever null, and otherwise
                                // the view is handed on together with the AnkoContext.
                                onClick {
                                    openHistoryArticle(ui, it!!)
                                }

                                imageView {
                                    imageResource = R.mipmap.ic_cj_wenzhang
                                }
                                verticalLayout {
                                    textView {
                                        text = "历史文章"
                                        textColor = 0xFF333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                    textView {
                                        id = R.id.H_AchievementActivityLabelArticleCount
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 34)
                                    // A width of 0 with weight 1 makes the text column take all
                                    // the space between the leading icon and the trailing image.
                                    // This keeps the trailing image pinned to the right edge
                                    // whatever the text length.
                                    width = 0
                                    height = wrapContent
                                    weight = 1f
                                }
                                imageView {
                                    imageResource = R.mipmap.ic_cat
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                            view {
                                // A one-pixel divider drawn in colorLine separates the menu rows.
                                // height = 1 is in raw pixels, not dp.
                                backgroundColor = ctx.resources.getColor(R.color.colorLine)
                            }.lparams {
                                width = matchParent
                                height = 1
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                bottomPadding = UIUtils.getWR1080P(ctx, 36)
                                topPadding = UIUtils.getWR1080P(ctx, 39)
                                leftPadding = UIUtils.getWR1080P(ctx, 50)
                                rightPadding = UIUtils.getWR1080P(ctx, 18)
                                gravity = Gravity.CENTER_VERTICAL

                                // Opens H_ConnectionsActivity. The value under "我的人脉" comes from
                                // invited_vips.
                                onClick {
                                    // This row follows the same pattern as the first menu row.
                                    // Only the icon, caption, value id and handler change.
                                    openConnections(ui, it!!)
                                }

                                imageView {
                                    imageResource = R.mipmap.ic_cj_renmai
                                }
                                verticalLayout {
                                    textView {
                                        text = "我的人脉"
                                        textColor = 0xFF333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                    textView {
                                        id = R.id.H_AchievementActivityLabelInvitedCount
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 34)
                                    width = 0
                                    height = wrapContent
                                    weight = 1f
                                }
                                imageView {
                                    imageResource = R.mipmap.ic_cat
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                            view {
                                backgroundColor = ctx.resources.getColor(R.color.colorLine)
                            }.lparams {
                                width = matchParent
                                height = 1
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                bottomPadding = UIUtils.getWR1080P(ctx, 36)
                                topPadding = UIUtils.getWR1080P(ctx, 39)
                                leftPadding = UIUtils.getWR1080P(ctx, 50)
                                rightPadding = UIUtils.getWR1080P(ctx, 18)
                                gravity = Gravity.CENTER_VERTICAL

                                // Opens C_HarvestActivity.
                                onClick {
                                    openHarvest(ui, it!!)
                                }

                                imageView {
                                    imageResource = R.mipmap.ic_cj_shouhuo
                                }
                                verticalLayout {
                                    textView {
                                        text = "我的收获"
                                        textColor = 0xFF333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }

                                    textView {
                                        // This value view starts with empty text and the
                                        // RewardCount id. didGetUserInfo writes no field to this
                                        // id.
                                        text = ""
                                        id = R.id.H_AchievementActivityLabelRewardCount
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 34)
                                    width = 0
                                    height = wrapContent
                                    weight = 1f
                                }
                                imageView {
                                    imageResource = R.mipmap.ic_cat
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                            view {
                                backgroundColor = ctx.resources.getColor(R.color.colorLine)
                            }.lparams {
                                width = matchParent
                                height = 1
                            }
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                bottomPadding = UIUtils.getWR1080P(ctx, 36)
                                topPadding = UIUtils.getWR1080P(ctx, 39)
                                leftPadding = UIUtils.getWR1080P(ctx, 50)
                                rightPadding = UIUtils.getWR1080P(ctx, 18)
                                gravity = Gravity.CENTER_VERTICAL

                                // Opens C_PlatformRewardActivity. The value below comes from reward_count.
                                onClick {
                                    // The handler gets the same AnkoContext and clicked view as
                                    // the three rows above.
                                    openPlatformReward(ui, it!!)
                                }

                                imageView {
                                    imageResource = R.mipmap.ic_cj_jiangli
                                }
                                verticalLayout {
                                    textView {
                                        text = "平台奖励"
                                        textColor = 0xFF333333.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                    textView {
                                        id = R.id.H_AchievementActivityLabelRewardPlatform
                                        textColor = 0xFF999999.toInt()
                                        textSize = px2sp(UIUtils.getTextSizePX(ctx, 44))
                                    }
                                }.lparams {
                                    leftMargin = UIUtils.getWR1080P(ctx, 34)
                                    width = 0
                                    height = wrapContent
                                    weight = 1f
                                }
                                imageView {
                                    imageResource = R.mipmap.ic_cat
                                }
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                        }.lparams {
                            // The vertical margins space the menu card away from the info card
                            // above and the scroll area's bottom. The side margins match the info
                            // card's, so both cards line up.
                            topMargin = UIUtils.getWR1080P(ctx, 48)
                            bottomMargin = UIUtils.getWR1080P(ctx, 48)
                            leftMargin = UIUtils.getWR1080P(ctx, 56)
                            rightMargin = UIUtils.getWR1080P(ctx, 56)
                        }
                    }
                }
            }
        }
    }
}
