/*
 * Lists the two payment channels, each pairing a wire string with a display label and a drawable
 * icon.
 */
package com.raldania.ipsnap.feature.payment

import androidx.annotation.DrawableRes
import com.raldania.ipsnap.R

/** 支付渠道：支付宝 / 微信。 */
enum class PaymentChannel(val wire: String, val label: String, @DrawableRes val icon: Int) {
    ALIPAY("alipay", "支付宝", R.drawable.ic_pay_alipay),
    WECHAT("wechatpay", "微信支付", R.drawable.ic_pay_wechat),
}
