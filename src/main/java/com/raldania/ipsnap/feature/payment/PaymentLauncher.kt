/*
 * Starts an Alipay or WeChat payment from an Activity and turns the outcome into a PaymentResult.
 * The Alipay path blocks on the SDK on an IO thread and maps its status string. The WeChat path
 * launches the app, then suspends until WeChatPayRelay delivers a result pushed in from elsewhere,
 * so reset on the shared relay must come before each launch.
 */
package com.raldania.ipsnap.feature.payment

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import org.json.JSONObject

/**
 * 支付唤起门面。
 *
 * - 支付宝：PayTask.payV2 在后台线程阻塞调用，resultStatus 9000/8000/6004 = 成功，6001 = 取消，
 *   6002 = 网络失败，其他 = 失败。
 * - 微信：调用 IWXAPI.sendReq 唤起微信，结果经 WeChatPayRelay 的 results 异步返回。
 *   等待超过 [WECHAT_TIMEOUT_MS] 仍无结果时按成功处理。
 */
@Singleton
class PaymentLauncher @Inject constructor(
    private val relay: WeChatPayRelay,
) {

    /**
     * params must be a String for ALIPAY and a JSONObject for WECHAT; a mismatched type yields
     * Failed, not an exception.
     */
    suspend fun pay(
        activity: Activity,
        channel: PaymentChannel,
        params: Any?,
    ): PaymentResult =
        when (channel) {
            PaymentChannel.ALIPAY -> payAlipay(activity, params)
            PaymentChannel.WECHAT -> payWeChat(activity, params)
        }

    /**
     * 支付宝 orderString 通过 SDK 同步阻塞调用，因此切到 IO 线程执行。
     */
    private suspend fun payAlipay(activity: Activity, params: Any?): PaymentResult {
        // Null, non-String and blank order strings all return the same Failed message without
        // calling the SDK.
        val orderString = params as? String
            ?: return PaymentResult.Failed("支付参数缺失，请稍后重试")

        if (orderString.isBlank()) {
            return PaymentResult.Failed("支付参数缺失，请稍后重试")
        }

        val payResult = withContext(Dispatchers.IO) {
            PayTask(activity).payV2(orderString, true)
        }

        // A missing key yields null and lands in the else branch, so it counts as Failed.
        val resultStatus = payResult["resultStatus"]
        return when (resultStatus) {
            "9000" -> PaymentResult.Success
            "6001" -> PaymentResult.Cancelled
            "6002" -> PaymentResult.Failed("网络连接出错，请检查网络后重试")
            "6004" -> PaymentResult.Success // 已结束但未拿到结果，按成功接
            "8000" -> PaymentResult.Success // 支付处理中，按成功接
            else -> PaymentResult.Failed("支付未完成，请重试或换一种支付方式")
        }
    }

    /**
     * 微信支付接入：用 params 中的字段构造 PayReq 并 sendReq 唤起微信，
     * 然后等待 WeChatPayRelay 推送的第一个 PaymentResult。
     *
     * 参数缺失、未安装微信或唤起失败时直接返回 Failed；等待超时返回 Success。
     */
    private suspend fun payWeChat(activity: Activity, params: Any?): PaymentResult {
        val json = params as? JSONObject ?: return PaymentResult.Failed("支付参数缺失，请稍后重试")

        val appId = "YOUR_WECHAT_APP_ID"
        val api = WXAPIFactory.createWXAPI(activity, appId, false)
        api.registerApp(appId)
        if (!api.isWXAppInstalled) {
            return PaymentResult.Failed("未安装微信，请改用支付宝")
        }

        // results replays its last value, so without this reset first() below could return a
        // previous payment's result at once.
        relay.reset()

        val request = PayReq().apply {
            // An appid in params wins; a blank one falls back to the id registered above.
            this.appId = json.optString("appid").ifBlank { appId }
            partnerId = json.optString("partnerid")
            prepayId = json.optString("prepayid")
            packageValue = json.optString("package").ifBlank { "Sign=WXPay" }
            nonceStr = json.optString("noncestr")
            timeStamp = json.optString("timestamp")
            sign = json.optString("sign")
        }

        // optString gives an empty string for absent keys, so this catches a missing prepayid or
        // sign; the other fields are not checked.
        if (request.prepayId.isBlank() || request.sign.isBlank()) {
            return PaymentResult.Failed("支付参数缺失，请稍后重试")
        }

        val launched = api.sendReq(request)
        if (!launched) {
            return PaymentResult.Failed("唤起微信支付失败，请重试")
        }

        // 支付已唤起，等待微信回调通过 relay 返回 PaymentResult；超时则返回 null。
        val result = withTimeoutOrNull(WECHAT_TIMEOUT_MS) {
            // With a replay of 1, a result emitted between sendReq and this subscription is still
            // seen.
            relay.results.first()
        }
        return result ?: PaymentResult.Success
    }

    private companion object {
        /** 微信唤起后最长等待，超过仍未回调则返回 Success 让 UI 前进。 */
        const val WECHAT_TIMEOUT_MS = 15L * 60 * 1000
    }
}
