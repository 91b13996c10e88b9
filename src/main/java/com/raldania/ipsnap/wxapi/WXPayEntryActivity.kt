/*
 * Receives the payment callback intent, turns the pay response into a result for the relay and
 * closes. Both onCreate and onNewIntent pass the intent to the SDK, which calls onResp back;
 * onResp always finishes.
 */
package com.raldania.ipsnap.wxapi

import android.content.Intent
import android.os.Bundle
import com.raldania.ipsnap.BuildConfig
import com.raldania.ipsnap.feature.payment.PaymentResult
import com.raldania.ipsnap.feature.payment.WeChatPayRelay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 微信支付回调页：微信支付结束后由微信拉起，把 PayResp 转成 [PaymentResult] 交给
 * [WeChatPayRelay]（PaymentLauncher 在等它），然后关闭自己；不带微信回包的拉起也直接关闭。
 */
@AndroidEntryPoint
class WXPayEntryActivity : Hilt_WXPayEntryActivity(), IWXAPIEventHandler {

    @Inject lateinit var relay: WeChatPayRelay

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs the base's inject(), so relay is set before any response can be
        // emitted.
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, BuildConfig.WECHAT_APP_ID)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent on the latest launch, and handleIntent gets that same intent.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) = Unit

    override fun onResp(resp: BaseResp) {
        // Responses of any other type emit nothing but still close the screen.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            relay.emit(
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> PaymentResult.Success
                    BaseResp.ErrCode.ERR_USER_CANCEL -> PaymentResult.Cancelled
                    else -> PaymentResult.Failed("微信支付失败，请重试或换一种支付方式")
                }
            )
        }
        finish()
    }
}
