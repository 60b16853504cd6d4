/*
 * Builds a scrollable screen in code with Anko: a title row with a text label and a tappable
 * avatar, then a full-width static picture. onCreateView runs the nested UI component, then finds
 * the avatar by the id the component gave it, so both must use the same constant. Each onResume
 * reloads the avatar from stored user info through Glide with a rounding transform; if there is no
 * user info, nothing is loaded.
 */
package com.fensania.bianjie.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils.getTextSizePX
import com.fensania.bianjie.utils.UIUtils.getWR1080P

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView

import track.com.pandaeyes.common.UserUtils

class BJBFragment : Fragment() {
    /**
     * Set as the avatar's id in createView and looked up in onCreateView, so it must stay unique
     * within this layout.
     */
    val IMAGEID = 1
    /**
     * Null until onCreateView runs; onResume hands it to Glide as the target.
     */
    var avator : ImageView? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ui = BJBFragmentUI()
        // The false flag keeps Anko from attaching the view to a parent, because the fragment
        // returns it instead; context!! throws if the fragment is not attached.
        val view = ui.createView(AnkoContext.create(context!!,this,false))
        avator = view.findViewById(IMAGEID)
        return view
    }

    override fun onResume() {
        super.onResume()
        val uio = UserUtils.instance.getUserInfo()
        if(uio != null){
            Glide.with(activity!! as Context).load(uio.data?.user_info?.head_img).
                placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).
                transform(GlideRoundTransform(activity!!)).into(avator)
        }
    }

    /**
     * The owner is the fragment passed to AnkoContext.create, which is how the avatar reads
     * IMAGEID.
     */
    class BJBFragmentUI : AnkoComponent<BJBFragment> {
        override fun createView(ui: AnkoContext<BJBFragment>): View {
            return with(ui) {
                ///设置最外层垂直viewgroup
                nestedScrollView{
                    verticalLayout {

                        ///--------------设置title区域
                        linearLayout{
                            orientation = LinearLayout.HORIZONTAL
                            leftPadding = getWR1080P(ctx,63)
                            rightPadding = getWR1080P(ctx,63)
                            topPadding = getWR1080P(ctx,73)
                            gravity = Gravity.CENTER_VERTICAL
                            ///-----------title
                            textView{
                                setTextColor(Color.BLACK)
                                text = "卒子宝"
                                // getTextSizePX gives pixels, and px2sp converts them because the
                                // textSize setter takes sp.
                                textSize = px2sp(getTextSizePX(ctx, 72)).toFloat()
                            }.lparams(width= 0,height = wrapContent){
                                weight = 1f
                            }
                            ///-----------title


                            //--------头像
                            imageView {
                                onClick {
                                    // Tapping the avatar opens the achievement screen.
                                    startActivity<H_AchievementActivity>()
                                }
                                id = owner.IMAGEID
                            }.lparams(width = getWR1080P(ctx,160), height = getWR1080P(ctx,160))
                            //--------头像

                        }

                        //--------------设置title区域

                        imageView {
                            // A fixed resource that does not depend on user data.
                            imageResource = R.mipmap.ic_bjb_none
                        }.lparams(width = matchParent, height = wrapContent){
                            topMargin = getWR1080P(ctx,25)
                            leftMargin = getWR1080P(ctx,39)
                            rightMargin = getWR1080P(ctx,39)
                        }



                    }
                }


            }
        }

    }
}
