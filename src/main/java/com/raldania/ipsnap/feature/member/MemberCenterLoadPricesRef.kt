/*
 * Adapts a MemberViewModel into a no-argument function, and each invoke calls loadPrices on it.
 */
package com.raldania.ipsnap.feature.member

private class MemberCenterLoadPricesRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, MemberViewModel::class.java, "loadPrices", "loadPrices()V", 0), kotlin.jvm.functions.Function0<Any?> {
    override fun invoke() { (receiver as MemberViewModel).loadPrices() }
}
