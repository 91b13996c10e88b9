/*
 * Adapts a PaymentViewModel into a one-argument function: invoke casts the stored receiver and
 * passes the given PaymentChannel to selectChannel, returning Unit.
 */
package com.raldania.ipsnap.feature.member

import com.raldania.ipsnap.feature.payment.PaymentChannel
import com.raldania.ipsnap.feature.payment.PaymentViewModel

private class MemberCenterSelectChannelRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, PaymentViewModel::class.java, "selectChannel", "selectChannel(Lcom/raldania/ipsnap/feature/payment/PaymentChannel;)V", 0), kotlin.jvm.functions.Function1<PaymentChannel, Any?> {
    override fun invoke(p1: PaymentChannel) { (receiver as PaymentViewModel).selectChannel(p1) }
}
