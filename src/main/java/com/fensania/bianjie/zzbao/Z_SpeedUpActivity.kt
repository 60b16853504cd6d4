/*
 * Builds an Android screen in code with Anko: a back-button row, a header with the title text and
 * an avatar, a banner image, and a white rounded card that opens the share screen. onCreate
 * installs the view tree from the nested AnkoComponent, then finds the avatar and friend-count
 * views by the ids that component assigns, so those ids are the only link between the two classes.
 * The friend count is read once from the "vips" intent extra at creation, while the avatar is
 * reloaded from the stored user info on every resume.
 */
package com.fensania.bianjie.zzbao

import android.graphics.Color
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
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.home.H_ShareAdsActivity
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

import track.com.pandaeyes.common.UserUtils

class Z_SpeedUpActivity : AppCompatActivity() {

    /**
     * Both fields stay null until onCreate has set the content view and looked them up, which is
     * why they are used only through safe calls.
     */
    var avator:ImageView? = null
    var vipsTV:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be installed before the findViewById calls below, otherwise both lookups
        // find nothing and the views are never filled.
        Z_SpeedUpActivityUI().setContentView(this)
        avator = findViewById<ImageView>(R.id.avator)
        vipsTV = findViewById<TextView>(R.id.vips)
        initUI()
    }

    private fun initUI() {
        // Without the extra the text view keeps no text, because the layout sets none; with "8" it
        // shows 您已有8个好友.
        if (intent.hasExtra("vips")){
            vipsTV?.text = "您已有${intent.getStringExtra("vips")}个好友"
        }
    }

    /**
     * Loading here rather than in onCreate refreshes the avatar each time the screen returns to
     * the front, for example after coming back from H_AchievementActivity.
     */
    override fun onResume() {
        super.onResume()
        var userInfo = UserUtils.getInstance().getUserInfo()
        if (userInfo != null) {
            // The safe-call chain can yield a null URL even when userInfo exists; the same default
            // avatar is set as both placeholder and error image.
            Glide.with(this).load(userInfo?.data?.user_info?.head_img)
                    .placeholder(R.mipmap.ic_default_avator)
                    .error(R.mipmap.ic_default_avator)
                    .transform(GlideRoundTransform(this))
                    .into(avator)
        }
    }

    /**
     * Builds the whole view tree; R.id.avator and R.id.vips set below must match the lookups in
     * onCreate or those views stay unset.
     */
    class Z_SpeedUpActivityUI: AnkoComponent<Z_SpeedUpActivity> {
        override fun createView(ui: AnkoContext<Z_SpeedUpActivity>): View {
            return with(ui){
                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ctx,57)
                        topPadding = UIUtils.getWR1080P(ctx,27)
                        rightPadding = UIUtils.getWR1080P(ctx,57)
                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            onClick {
                                // owner is the activity this component was installed into, so this
                                // closes the speed-up screen.
                                owner.finish()
                            }
                            imageResource = R.mipmap.ic_back
                            //back
                        }
                        // A zero-width view with weight 1 fills the rest of the title row after
                        // the back icon.
                        view {
                            //占位
                        }.lparams(width = 0, height = 1){
                            weight = 1F
                        }

                    }.lparams(width = matchParent, height = wrapContent){
                        //title
                    }

                    linearLayout {
                        //加速头
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ctx,63)
                        rightPadding = UIUtils.getWR1080P(ctx,63)
                        topPadding = UIUtils.getWR1080P(ctx,73)
                        gravity = Gravity.CENTER_VERTICAL

                        textView {
                            textColor = Color.BLACK
                            text = "加速"
                            // getTextSizePX gives a pixel size, and px2sp converts it because the
                            // textSize property takes sp.
                            textSize = px2sp(UIUtils.getTextSizePX(ctx,72))
                        }.lparams(width = 0, height = wrapContent){
                            weight = 1F
                        }
                        imageView {
                            onClick {
                                startActivity<H_AchievementActivity>()
                            }
                            // This id is the one onCreate looks up to load the user's head image
                            // into this view.
                            id = R.id.avator
                        }.lparams(UIUtils.getWR1080P(ctx,160), UIUtils.getWR1080P(ctx,160))

                    }.lparams(width = matchParent, height = wrapContent){
                        //加速头
                    }

                    imageView {
                        imageResource = R.mipmap.zzbao_banner
                    }.lparams {
                        gravity = Gravity.CENTER_HORIZONTAL
                        topMargin = UIUtils.getWR1080P(ctx,20)
                    }

                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // A white rectangle with 10dp corners; dip returns whole pixels, converted
                        // to the float cornerRadius needs.
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.WHITE)
                            cornerRadius = dip(10).toFloat()
                        }
                        leftPadding = UIUtils.getWR1080P(ctx,32)
                        topPadding = UIUtils.getWR1080P(ctx,46)
                        bottomPadding = UIUtils.getWR1080P(ctx,45)
                        rightPadding = UIUtils.getWR1080P(ctx,35)
                        gravity = Gravity.CENTER_VERTICAL

                        imageView {
                            imageResource = R.mipmap.zzbao_friend
                        }
                        // This onClick sits in the row's scope, not the icon's, so a tap anywhere
                        // on the card opens H_ShareAdsActivity.
                        onClick {
                            startActivity<H_ShareAdsActivity>()
                        }

                        verticalLayout {
                            textView {
                                //邀请好友
                                text = "邀请好友"
                                textColor = Color.parseColor("#333333")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,44))

                            }
                            textView {
                                // Text is left empty here and filled only by initUI when the
                                // "vips" extra is present.
                                id = R.id.vips
                                textColor = Color.parseColor("#999999")
                                textSize = px2sp(UIUtils.getTextSizePX(ctx,38))
                                //你已有8个好友

                            }
                        }.lparams(width = 0, height = wrapContent){
                            // Width 0 with weight 1 lets the text column take the space between
                            // the friend icon and the score icon, which ends up at the right.
                            weight = 1F
                            leftMargin = UIUtils.getWR1080P(ctx,34)
                        }

                        imageView {
                            imageResource = R.mipmap.zzbao_score
                        }

                    }.lparams(width = matchParent, height = wrapContent){
                        topMargin = UIUtils.getWR1080P(ctx,20)
                        rightMargin = UIUtils.getWR1080P(ctx,56)
                        leftMargin = UIUtils.getWR1080P(ctx,56)
                    }
                }
            }
        }
    }
}
