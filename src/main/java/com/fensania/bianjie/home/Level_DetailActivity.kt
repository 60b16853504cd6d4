/*
 * Loads one membership order by the "pay_id" extra, shows it on a screen built in code, counts
 * down the time left to pay, and starts payment through the WeChat SDK. onCreate builds the layout
 * with Level_DetailActivityUI, which tags views with the activity's integer id constants. It then
 * calls didGetOrderInfo, whose successful response is stored in currentObj and passed to
 * rfershData. rfershData fills those views by id, wires the pay button to didWxPay and starts the
 * countdown, kept in countdown so that onDestroy can dispose it. didWxPay fetches signed payment
 * fields and openWxPay sends them, handing currentObj to WXPayEntryActivity first.
 */
package com.fensania.bianjie.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelpay.PayReq
import com.fensania.bianjie.BJApplication
import com.fensania.bianjie.R
import com.fensania.bianjie.pojo.LevelOrderDetailPojo
import com.fensania.bianjie.pojo.LevelOrderWXPayPojo
import com.fensania.bianjie.utils.UIUtils
import com.fensania.bianjie.wxapi.WXPayEntryActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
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
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView

import track.com.pandaeyes.common.UserUtils
import track.com.pandaeyes.net.Api
import track.com.pandaeyes.net.RequestUtils

class Level_DetailActivity : AppCompatActivity() {

    /**
     * An empty value means an ordinary order; a non-empty value adds "is_upgrade"="1" to the order
     * request and is sent as "invited_code" when paying.
     */
    var code = ""
    var pay_id = ""
    /**
     * These ids are set on views in Level_DetailActivityUI and looked up again in rfershData, so
     * each pair must keep the same distinct value.
     */
    val TITLEID = 1
    val IMAGEID = 2
    val ENDTIMEID = 3
    val PRICEID = 4
    val LABELID = 5
    val ORDERSNID = 6
    val ORDERSTATUESID = 7
    val CREATETIMEID = 8
    val WXPAYBTNID = 9
    /**
     * Set only when the order request returns errcode "200". The pay button that leads to
     * openWxPay gets its listener only after that, so it is assigned before openWxPay reads it.
     */
    lateinit var currentObj: LevelOrderDetailPojo
    /**
     * Replaced each time rfershData runs and disposed in onDestroy.
     */
    private var countdown: Disposable? = null

    /**
     * Pads to at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    val mDF = DecimalFormat("00")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views must exist before the order request below, because its callback finds them by
        // id.
        Level_DetailActivityUI().setContentView(this)
        pay_id = intent.getStringExtra("pay_id")
        if(intent.hasExtra("code")){
            code = intent.getStringExtra("code")
        }
        didGetOrderInfo(pay_id)
    }

    override fun onDestroy() {
        // The countdown holds this screen and calls finish(), so it stops with the screen.
        countdown?.dispose()
        super.onDestroy()
    }


    /**
     * Does nothing at all, with no request and no message, when the user has no unionid. Only
     * errcode "200" counts as success; any other code shows the server's msg, and a thrown error
     * shows a fixed toast and is logged.
     */
    private fun didGetOrderInfo(pay_id: String) {
        UserUtils.getInstance().unionid?.let { unionid ->
            val map: MutableMap<String, String> = if (code.isEmpty()) {
                RequestUtils.getSignMap("pay", "getOrderInfo",
                        mapOf("unionid" to unionid
                                , "pay_id" to pay_id))
            } else {
                RequestUtils.getSignMap("pay", "getOrderInfo",
                        mapOf("unionid" to unionid
                                , "pay_id" to pay_id
                                , "is_upgrade" to "1"))
            }
            RequestUtils.request(this, RequestUtils.registerApiService(Api::class.java).getOrderInfo(map)
                    , { t: LevelOrderDetailPojo ->
                if (t.errcode == "200") {
                    currentObj = t
                    rfershData(t)
                } else {
                    Toast.makeText(this, t.msg, Toast.LENGTH_SHORT).show()
                }
            }
                    , { t: Throwable ->
                Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                Log.e("a", t.localizedMessage ?: t.toString())
            }
                    , {            })
        }
    }


    /**
     * order_sn may be null and is put into the signed map as is. On errcode "200" the payment
     * fields in data go straight to openWxPay; otherwise the server's msg is shown.
     */
    private fun didWxPay(invited_code: String, order_sn: String?) {
        UserUtils.getInstance().unionid?.let { unionid ->
            RequestUtils.request(RequestUtils.registerApiService(Api::class.java).didWxPay(RequestUtils.getSignMap("pay", "weixinpay",
                    mapOf("unionid" to unionid
                            , "invited_code" to invited_code
                            , "order_sn" to order_sn))), { t: LevelOrderWXPayPojo ->
                if (t.errcode == "200") {
                    openWxPay(t.data)
                } else {
                    Toast.makeText(this, t.msg, Toast.LENGTH_SHORT).show()
                }
            }, { t: Throwable ->
                Toast.makeText(this, "网络加载异常！", Toast.LENGTH_SHORT).show()
                Log.e("a", t.localizedMessage ?: t.toString())
            }, {            })
        }
    }


    /**
     * Payment goes ahead only if the installed client's supported API level reaches
     * PAY_SUPPORTED_SDK_INT. Otherwise a toast is shown and nothing is sent. If data is null,
     * every copied field of the request is null.
     */
    fun openWxPay(data: LevelOrderWXPayPojo.LevelOrderWxPayReq?) {
        var api = (application as BJApplication).wxApi
        if (api.wxAppSupportAPI >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            var req = PayReq()
            req.appId = data?.appid
            req.nonceStr = data?.noncestr
            req.prepayId = data?.prepayid
            req.sign = data?.sign
            // Fixed package value the WeChat SDK expects for app payment requests.
            req.packageValue = "Sign=WXPay"
            req.timeStamp = data?.timestamp
            req.options = PayReq.Options()
            req.partnerId = data?.partnerid
            // Names the activity that should receive the payment result.
            req.options?.callbackClassName = "com.fensania.bianjie.wxapi.WXPayEntryActivity"
            // The order is handed over before sendReq, so it is already in place when a result
            // comes back.
            WXPayEntryActivity.setWxPayPojo(currentObj)
            api.sendReq(req)
        } else {
            Toast.makeText(this, "微信版本不支持！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when data or order_info is null. A label containing "SVIP" picks the SVIP title
     * and the second image; any other label, or null, picks the other title and the first image.
     */
    private fun rfershData(t: LevelOrderDetailPojo) {
        t.data?.order_info?.let { orderInfo ->
            if (orderInfo.label?.contains("SVIP") == true) {
                this.findViewById<TextView>(TITLEID).text = "豪华SVIP会员专享特权"
                Glide.with(this as Context).load(orderInfo.imgs?.get(1)).into(this.findViewById<ImageView>(IMAGEID))

            } else {
                this.findViewById<TextView>(TITLEID).text = "个人VIP会员专享特权"
                Glide.with(this as Context).load(orderInfo.imgs?.get(0)).into(this.findViewById<ImageView>(IMAGEID))
            }
            this.findViewById<TextView>(PRICEID).text = "¥" + orderInfo.total_needpay
            this.findViewById<TextView>(LABELID).text = orderInfo.label
            this.findViewById<TextView>(ORDERSNID).text = orderInfo.order_sn
            // Only pay_status "0" shows the pending text; any other value, null included, shows
            // the paid text.
            this.findViewById<TextView>(ORDERSTATUESID).text = if (orderInfo.pay_status?.equals("0") == true) "待支付" else "支付成功"
            // The listener is replaced on each refresh, so the button always pays the order_sn of
            // the latest loaded order.
            this.findViewById<Button>(WXPAYBTNID).setOnClickListener {
                didWxPay(code, orderInfo.order_sn)
            }
            this.findViewById<TextView>(CREATETIMEID).text = orderInfo.create_time
            val endTimeTV = this.findViewById<TextView>(ENDTIMEID)
            // Parsed in the device's default time zone. The deadline is the parsed instant plus 15
            // minutes, and adding minutes to an instant gives the same result whatever zone the
            // calendar uses.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") //存入日期转换格式
            val startDate = dateFormat.parse(orderInfo.create_time); //存入日期
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
            calendar.time = startDate
            calendar.add(Calendar.MINUTE, 15)
            // Milliseconds left to pay. For an order created 3 minutes ago this is about 720000;
            // for one older than 15 minutes it is already negative.
            var entime = calendar.timeInMillis - System.currentTimeMillis()
            // interval fires at once and then every second, and the text is updated on the main
            // thread. Each tick subtracts a second before showing the value, so 720000 is first
            // shown as "11:59". An expired order finishes on the first tick.
            countdown = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        entime -= 1000
                        // The remaining time is not a whole number of seconds, so it may skip past zero
                        if (entime <= 0L) {
                            finish()
                        }
                        // Runs even on the tick that calls finish(), setting the text one last
                        // time.
                        endTimeTV.text = formatDuring(entime)
                    }
        }
    }

    /**
     * Only minutes and seconds reach the result, and minutes are taken modulo one hour. For
     * example, 900000 gives "15:00", while 3725000 (1 h 2 min 5 s) gives "02:05".
     */
    fun formatDuring(mss: Long): String {
        val days = mss / (1000 * 60 * 60 * 24)
        val hours = mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
        val minutes = mss % (1000 * 60 * 60) / (1000 * 60)
        val seconds = mss % (1000 * 60) / 1000

        return mDF.format(minutes) + ":" + mDF.format(seconds)
    }

    /**
     * Builds the screen as a scrolling column: a back row, a title row, the product image, a
     * rounded white card with countdown, price, label, order number, status and creation time, and
     * the pay button.
     */
    class Level_DetailActivityUI : AnkoComponent<Level_DetailActivity> {
        override fun createView(ui: AnkoContext<Level_DetailActivity>): View = with(ui) {
            nestedScrollView {
                verticalLayout {
                    linearLayout {
                        leftPadding = UIUtils.getWR1080P(ui.ctx, 57)
                        topPadding = UIUtils.getWR1080P(ui.ctx, 27)
                        rightPadding = UIUtils.getWR1080P(ui.ctx, 57)
                        orientation = LinearLayout.HORIZONTAL
                        imageView {
                            imageResource = R.mipmap.ic_back
                            onClick {
                                // owner is the activity this UI was attached to, so tapping back
                                // closes the detail screen.
                                owner.finish()
                            }
                        }
                    }.lparams(matchParent, wrapContent)
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        leftPadding = UIUtils.getWR1080P(ui.ctx, 63)
                        rightPadding = UIUtils.getWR1080P(ui.ctx, 63)
                        topPadding = UIUtils.getWR1080P(ui.ctx, 73)
                        gravity = Gravity.CENTER_VERTICAL
                        textView {
                            // Placeholder text until rfershData sets the title for the loaded
                            // order.
                            id = owner.TITLEID
                            text = "豪华SVIP会员专享特权"
                            textColor = 0xff000000.toInt()
                            // UIUtils returns a size in pixels; px2sp converts it because the
                            // textSize setter takes sp.
                            textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 72))
                        }.lparams(0, wrapContent) {
                            weight = 1f
                        }
                        imageView {
                            imageResource = R.mipmap.ic_launcher
                            // INVISIBLE still takes up its space, unlike GONE, so the title row
                            // keeps the same width as if an icon were shown.
                            visibility = View.INVISIBLE
                        }
                    }.lparams(matchParent, wrapContent)
                    imageView {
                        // Stays empty until Glide loads the order's image into it.
                        id = owner.IMAGEID
                    }.lparams(matchParent, wrapContent) {
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 50)
                        topMargin = UIUtils.getWR1080P(ui.ctx, 32)
                        rightMargin = UIUtils.getWR1080P(ui.ctx, 56)
                    }
                    verticalLayout {
                        // Rounded white background for the order card; dip(10) turns the radius
                        // into pixels.
                        val dr = GradientDrawable()
                        dr.setShape(GradientDrawable.RECTANGLE)
                        dr.setColor(0xFFFFFFFF.toInt())
                        dr.setCornerRadius(dip(10).toFloat())
                        backgroundDrawable = dr
                        leftPadding = UIUtils.getWR1080P(ui.ctx, 32)
                        rightPadding = UIUtils.getWR1080P(ui.ctx, 32)
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            topPadding = UIUtils.getWR1080P(ui.ctx, 25)
                            bottomPadding = UIUtils.getWR1080P(ui.ctx, 25)
                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.BOTTOM
                                textView {
                                    text = "剩余支付时间"
                                    textColor = 0xff45BDB4.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                                }
                                textView {
                                    text = "00:00"
                                    // Shows "00:00" until the first countdown tick replaces it.
                                    id = owner.ENDTIMEID
                                    textColor = 0xff45BDB4.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                                }
                            }.lparams(wrapContent, matchParent)
                            verticalLayout {
                                textView {
                                    gravity = Gravity.RIGHT
                                    text = ""
                                    id = owner.PRICEID
                                    textColor = 0xff212121.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 96))
                                }
                                textView {
                                    gravity = Gravity.RIGHT
                                    text = ""
                                    id = owner.LABELID
                                    singleLine = true
                                    // Long labels are cut to one line with an ellipsis at the end.
                                    ellipsize = TextUtils.TruncateAt.END
                                    textColor = 0xff212121.toInt()
                                    textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                            }
                        }
                        // One-pixel divider between rows, in the app's line color.
                        view {
                            setBackgroundColor(ctx.resources.getColor(R.color.colorLine))
                        }.lparams(matchParent, 1)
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
                                id = owner.ORDERSNID
                                leftPadding = UIUtils.getWR1080P(ui.ctx, 25)
                                text = ""
                                textColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            }
                        }
                        view {
                            setBackgroundColor(ctx.resources.getColor(R.color.colorLine))
                        }.lparams(matchParent, 1)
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
                                text = ""
                                id = owner.ORDERSTATUESID
                                textColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            }
                        }
                        view {
                            setBackgroundColor(ctx.resources.getColor(R.color.colorLine))
                        }.lparams(matchParent, 1)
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
                                text = ""
                                id = owner.CREATETIMEID
                                textColor = 0xff999999.toInt()
                                textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                            }
                        }
                    }.lparams(matchParent, wrapContent) {
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 50)
                        topMargin = UIUtils.getWR1080P(ui.ctx, 32)
                        rightMargin = UIUtils.getWR1080P(ui.ctx, 56)
                    }
                    button {
                        // No click listener is set here; taps do nothing until rfershData wires
                        // the button to the loaded order.
                        id = owner.WXPAYBTNID
                        val dr = GradientDrawable()
                        dr.setShape(GradientDrawable.RECTANGLE)
                        dr.setColor(0xff45BDB4.toInt())
                        dr.setCornerRadius(dip(5).toFloat())
                        backgroundDrawable = dr
                        text = "微信支付"
                        textColor = 0xFFFFFFFF.toInt()
                        textSize = px2sp(UIUtils.getTextSizePX(ui.ctx, 44))
                    }.lparams(matchParent, wrapContent) {
                        topMargin = UIUtils.getWR1080P(ui.ctx, 49)
                        leftMargin = UIUtils.getWR1080P(ui.ctx, 60)
                        rightMargin = UIUtils.getWR1080P(ui.ctx, 60)
                    }
                }
            }
        }
    }
}
