/*
 * Closed set of outcomes, so a when over a PaymentResult needs no else branch.
 */
package com.raldania.ipsnap.feature.payment

/**
 * 支付结果：成功、取消或带提示信息的失败。
 */
sealed interface PaymentResult {
    data object Success : PaymentResult
    data object Cancelled : PaymentResult
    data class Failed(val message: String) : PaymentResult
}
