/*
 * Receives WeChat's pay callbacks through the app's shared API handle, on a fresh launch and on a
 * reused instance. The order lives in companion state: setWxPayPojo must run before paying starts,
 * and wxPayPojo throws while the slot is empty.
 */
package com.fensania.bianjie.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.fensania.bianjie.BJApplication
import com.fensania.bianjie.home.Level_ResultActivity
import com.fensania.bianjie.pojo.LevelOrderDetailPojo
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * WeChat hands its pay answer to this activity. Only a successful pay for the order handed over
 * by Level_DetailActivity opens the result screen; every answer ends here.
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // If the API does not accept the intent, no callback follows, so the screen closes at
        // once.
        if (!(application as BJApplication).wxApi.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when {
                // A success with no stored order falls through to the failure toast instead of
                // opening the result screen.
                resp.errCode == BaseResp.ErrCode.ERR_OK && pojo != null -> startActivity<Level_ResultActivity>()
                resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL -> toast("支付已取消")
                else -> toast("支付失败")
            }
        }
        // Runs for every response, including types other than payment.
        finish()
    }

    companion object {
        /**
         * Shared by all instances and kept after this screen closes, until clear or the next set.
         */
        private var pojo: LevelOrderDetailPojo? = null

        /** The order being paid; read by Level_ResultActivity. */
        val wxPayPojo: LevelOrderDetailPojo
            get() = pojo!!

        fun setWxPayPojo(order: LevelOrderDetailPojo) {
            pojo = order
        }

        fun clear() {
            pojo = null
        }
    }
}
