/*
 * Holds the latest WeChat payment result in a singleton flow shared by the launcher and the
 * callback side.
 */
package com.raldania.ipsnap.feature.payment

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 微信支付结果中继。
 *
 * 微信回调方通过 [emit] 推送 [PaymentResult]；
 * 发起方（[PaymentLauncher.payWeChat]）在唤起前调用 [reset] 清空重放缓存，
 * 唤起后订阅 [results] 等待结果。
 */
@Singleton
class WeChatPayRelay @Inject constructor() {

    /**
     * replay = 1 lets a late subscriber see the last result; the extra buffer of 4 lets tryEmit in
     * emit accept results without suspending while a collector catches up.
     */
    private val _results = MutableSharedFlow<PaymentResult>(
        replay = 1,
        extraBufferCapacity = 4,
    )
    val results: SharedFlow<PaymentResult> = _results.asSharedFlow()

    fun emit(result: PaymentResult) {
        _results.tryEmit(result)
    }

    fun reset() {
        _results.resetReplayCache()
    }
}
