/*
 * Runs a checkout for a membership tier or a report. It keeps one State in a StateFlow and creates
 * an order through MemberPaymentApi. It then hands the order's payment parameters to
 * PaymentLauncher and, after an SDK success, polls ApiClient until the order reaches a final
 * status. pay and payReport share one phase machine, re-entry guard and poll loop, but only pay
 * refreshes the Session after payment. The saved order id is reused by the next attempt.
 */
package com.raldania.ipsnap.feature.payment

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.feature.member.MemberPaymentApi
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 结账状态机：
 * 创建订单 → 拉起收银台（微信/支付宝 SDK）→ 成功后轮询订单 → paid 时刷新 [Session]。
 *
 * 终态是"已付款、配额已生效"——这是付费的唯一判据，SDK 返回的回调只当"请立即查单"的
 * 提示，绝不据此点亮权益。**不做失败自动关单轮询**。
 */
class PaymentViewModel @Inject constructor(
    private val api: ApiClient,
    private val payments: MemberPaymentApi,
    private val launcher: PaymentLauncher,
    private val session: Session,
) : ViewModel() {

    /**
     * Only Idle and Failed let a new pay or payReport call start. Every other phase, including
     * Pending and Succeeded, makes those calls return at once, so leaving them needs retry().
     */
    sealed interface Phase {
        /** 未开始（或上次失败后回到可重试状态） */
        data object Idle : Phase
        /** 创建订单中 */
        data object Confirming : Phase
        /** 拉起支付中（微信/支付宝 App） */
        data object Paying : Phase
        /** 轮询订单状态 */
        data object Polling : Phase
        /** 已付款（paid，配额生效） */
        data object Succeeded : Phase
        /** 查单仍未到账（可继续等，不是失败） */
        data object Pending : Phase
        /** 失败（含可读信息，用户可点按钮重试） */
        data class Failed(val message: String) : Phase
    }

    /**
     * The channel is read once when a checkout starts, so selectChannel during a running checkout
     * only affects the next attempt. orderId is the id returned by the server and stays set
     * through Cancelled and Failed.
     */
    data class State(
        val channel: PaymentChannel = PaymentChannel.ALIPAY,
        val phase: Phase = Phase.Idle,
        /** 最近一次创建的订单号（重试复用，避免重复出单） */
        val orderId: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun selectChannel(c: PaymentChannel) = _state.update { it.copy(channel = c) }

    /**
     * This is a plain read then assign with no compare-and-set loop, so two interleaving writers
     * could lose an update.
     */
    private inline fun MutableStateFlow<State>.update(f: (State) -> State) {
        value = f(value)
    }

    /** 入口：创建订单并拉起收银台，成功后轮询订单确认到账。 */
    fun pay(activity: Activity, tier: String, cycle: String, inviteCodeId: String?) {
        // This snapshot is taken before the phase changes, and its channel and orderId are used
        // for the whole attempt.
        val s = _state.value
        // 进行中的结账不重复发起
        if (s.phase != Phase.Idle && s.phase !is Phase.Failed) return
        // A blank user id counts as missing, just like an absent snapshot.
        val userId = session.state.value.snapshot?.userId?.ifBlank { null }
        if (userId == null) {
            _state.update { it.copy(phase = Phase.Failed("无法获取账号信息，请重新登录后再试")) }
            return
        }
        // The phase is set synchronously before launching, so a second tap right after already
        // sees Confirming and is rejected by the guard.
        _state.update { it.copy(phase = Phase.Confirming) }
        viewModelScope.launch {
            try {
                val order = payments.createOrder(
                    userId = userId,
                    orderNo = s.orderId ?: newOrderNo(), // 复用上次订单号，没有才新建
                    tierCode = tier,
                    billingCycle = cycle,
                    channel = s.channel,
                    inviteCodeId = inviteCodeId,
                )
                // orderId is stored before the payment SDK opens, so a cancelled or failed payment
                // still keeps it for the next attempt to reuse.
                _state.update { it.copy(phase = Phase.Paying, orderId = order.orderId) }
                when (val result = launcher.pay(activity, s.channel, order.paymentParams)) {
                    is PaymentResult.Success -> {
                        // 不点亮；立即轮询订单确认真实到账
                        _state.update { it.copy(phase = Phase.Polling) }
                        // The phase stays Polling while poll suspends, for at most 30 × 3 s = 90
                        // s.
                        _state.update { it.copy(phase = poll(order.orderId)) }
                    }
                    is PaymentResult.Cancelled -> _state.update { it.copy(phase = Phase.Idle) }
                    is PaymentResult.Failed -> _state.update { it.copy(phase = Phase.Failed(result.message)) }
                }
            } catch (e: Exception) {
                // Errors from order creation or from the launcher end in Failed with ErrorText's
                // message. Query errors inside poll never get here because poll catches them
                // itself.
                _state.update { it.copy(phase = Phase.Failed(ErrorText.of(e))) }
            }
        }
    }

    /** 失败后重置，用户可改渠道后重试。 */
    fun retry() = _state.update { it.copy(phase = Phase.Idle) }

    /** 报告单结账。
     *  订单成功后轮询订单状态，**不刷新会话**。 */
    fun payReport(activity: Activity, reportKind: String) {
        val s = _state.value
        // 进行中的结账不重复发起
        if (s.phase != Phase.Idle && s.phase !is Phase.Failed) return
        val userId = session.state.value.snapshot?.userId?.ifBlank { null }
        if (userId == null) {
            _state.update { it.copy(phase = Phase.Failed("无法获取账号信息，请重新登录后再试")) }
            return
        }
        _state.update { it.copy(phase = Phase.Confirming) }
        viewModelScope.launch {
            try {
                val order = payments.createReportOrder(
                    userId = userId,
                    orderNo = s.orderId ?: newOrderNo(), // 复用上次订单号，没有才新建
                    reportKind = reportKind,
                    channel = s.channel,
                )
                _state.update { it.copy(phase = Phase.Paying, orderId = order.orderId) }
                when (val result = launcher.pay(activity, s.channel, order.paymentParams)) {
                    is PaymentResult.Success -> {
                        _state.update { it.copy(phase = Phase.Polling) }
                        // The flow is the same as pay, except poll is told not to refresh the
                        // Session once the order is paid.
                        _state.update { it.copy(phase = poll(order.orderId, refreshSession = false)) }
                    }
                    is PaymentResult.Cancelled -> _state.update { it.copy(phase = Phase.Idle) }
                    is PaymentResult.Failed -> _state.update { it.copy(phase = Phase.Failed(result.message)) }
                }
            } catch (e: Exception) {
                _state.update { it.copy(phase = Phase.Failed(ErrorText.of(e))) }
            }
        }
    }

    /** 轮询订单至 paid（按需刷新会话）/ 明确失败 / 超上限。 */
    private suspend fun poll(orderId: String, refreshSession: Boolean = true): Phase {
        repeat(POLL_MAX) {
            // The delay runs first, so the first status query happens 3 s after the SDK returns.
            delay(POLL_INTERVAL_MS)
            // A failed request or a missing status becomes null, which falls to else, and the loop
            // queries again on the next tick.
            val status = runCatching { api.orderStatus(orderId) }.getOrNull()?.status
            when (status) {
                "paid" -> {
                    // A failed refresh is ignored, and the order is still reported as Succeeded.
                    if (refreshSession) runCatching { session.refresh() }
                    return Phase.Succeeded
                }
                "failed", "cancelled" -> return Phase.Failed("这笔订单已关闭，请重新下单")
                else -> Unit
            }
        }
        // This is reached only after all 30 queries returned neither paid nor failed/cancelled.
        return Phase.Pending
    }

    /**
     * The UUID's 32 hex digits, with dashes removed and cut to 30, plus "AD" give a 32-character
     * order number.
     */
    private fun newOrderNo(): String =
        "AD" + UUID.randomUUID().toString().replace("-", "").take(30)

    private companion object {
        const val POLL_INTERVAL_MS = 3_000L
        const val POLL_MAX = 30 // ≈90s 后转 Pending
    }
}
