/*
 * Shows a recommended-articles screen: a header row with a title and a tappable avatar, then a tab
 * strip above a swipeable pager, all built in code. When created, the fragment requests the
 * category list. On a "200" reply it adds one tab per category and gives the pager an adapter
 * built from that same list. On every resume it loads the saved user's head image into the avatar
 * with a rounded transform. The views found in onCreateView are kept in fields so the network
 * callback and onResume can reach them.
 */
package com.fensania.bianjie.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.fensania.bianjie.R
import com.fensania.bianjie.adapter.RecomentFramgentPageAdapter
import com.fensania.bianjie.home.H_AchievementActivity
import com.fensania.bianjie.utils.GlideRoundTransform
import com.fensania.bianjie.utils.UIUtils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2sp
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class RecomentFragment : Fragment() {
    /**
     * View id given to the header image in RecomentFragmentUI and used again in onCreateView to
     * find it, so both places must use this same value.
     */
    val IMAGEID = 1
    var tabLayout: TabLayout?=null
    var viewPager:ViewPager?=null
    var avator:ImageView?=null
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ui = RecomentFragmentUI()
        // The three fields are looked up by the ids that RecomentFragmentUI assigns.
        val root = ui.createView(AnkoContext.create(getContext(),this))
        tabLayout = root.findViewById(R.id.tablayout)
        viewPager = root.findViewById(R.id.viewPager)
        avator = root.findViewById(IMAGEID)
        return root
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so the request starts before the views exist; the
        // callback reads tabLayout only when the reply arrives.
        didGetCatList()
    }

    override fun onResume() {
        super.onResume()
        // 获取保存的用户信息
        val uio = UserUtils.getInstance().userInfo
        // Nothing is loaded when no user info is stored; the launcher icon is shown both while
        // loading and on error.
        if(uio!=null){
            Glide.with(activity).load(uio.data?.user_info?.head_img)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(GlideRoundTransform(activity))
                .into(avator)
        }
    }

    private fun didGetCatList(){
        // The category call takes no extra parameters, so only "Article" and "catList" go into
        // getSignMap.
        val dic = emptyMap<String,String>()
        val map = RequestUtils.getSignMap("Article","catList",dic)
        RequestUtils.request(RequestUtils.registerApiService(Api::class.java).getCatList(map), {
            // Only errcode "200" counts as success; any other code leaves the tabs and pager
            // unchanged.
            if(it.errcode.equals("200")){
                it.data?.list_info?.withIndex()?.forEach {
                    // If tabLayout is still null, return@request leaves the whole success lambda,
                    // so no tabs are added and no adapter is set.
                    val tb = tabLayout ?: return@request
                    tb.addTab(tb.newTab().setText(it.value.category_name.toString()))
                }
                // The adapter gets the same list_info as the tabs, so page order follows tab
                // order; the list may be null here.
                viewPager?.adapter = RecomentFramgentPageAdapter(childFragmentManager,
                    it.data?.list_info)
            }
        },{
            // Logs the error, falling back to toString when localizedMessage is null; the third
            // lambda does nothing.
            Log.e("a",it.localizedMessage ?: it.toString())
        },{})
    }
    class RecomentFragmentUI: AnkoComponent<RecomentFragment> {
        override fun createView(ui: AnkoContext<RecomentFragment>): View {
            return with(ui){
                verticalLayout {
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ui.ctx,63)
                        rightPadding = UIUtils.getWR1080P(ui.ctx,63)
                        topPadding = UIUtils.getWR1080P(ui.ctx,73)
                        gravity = Gravity.CENTER_VERTICAL
                        textView {
                            textColor = 0xff000000.toInt()
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx,72))
                            text = "热文推荐"
                        }.lparams(0,wrapContent){
                            // Zero width with weight 1 makes the title take all the width that the
                            // 160-unit image leaves free.
                            weight = 1f
                        }
                        imageView {
                            // Uses the fragment's IMAGEID so onCreateView can find this view; a
                            // tap opens H_AchievementActivity.
                            id = ui.owner.IMAGEID
                             onClick {
                               ui.ctx.startActivity<H_AchievementActivity>()
                            }
                        }.lparams(UIUtils.getWR1080P(ui.ctx,160),UIUtils.getWR1080P(ui.ctx,160))
                    }.lparams(matchParent,wrapContent)

                    val tab = TabLayout(ui.ctx)
                    // Hides the indicator, so the selected tab is marked only by its #45BDB4 text
                    // against black.
                    tab.setSelectedTabIndicatorHeight(0)
                    tab.setTabTextColors(
                        Color.BLACK,
                        Color.parseColor("#45BDB4"))
                    tab.id = R.id.tablayout
                    addView(tab)
                    val vp = ViewPager(ui.ctx)
                    // Zero height with weight 1 lets the pager fill the height left below the
                    // header and tabs.
                    val vpl = LinearLayout.LayoutParams(matchParent,0)
                    vpl.weight = 1f
                    vp.id = R.id.viewPager
                    vp.layoutParams = vpl
                    // Keeps up to five pages on each side of the current one alive off screen.
                    vp.offscreenPageLimit = 5
                    // Links the tab strip to the pager so swipes and tab taps stay in sync.
                    tab.setupWithViewPager(vp)
                    addView(vp)
                }
            }
        }
    }
}
