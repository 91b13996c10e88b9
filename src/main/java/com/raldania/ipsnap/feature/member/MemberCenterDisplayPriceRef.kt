/*
 * Wraps a MemberViewModel as a one-argument function whose invoke passes a string to displayPrice
 * and returns the Double.
 */
package com.raldania.ipsnap.feature.member

private class MemberCenterDisplayPriceRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, MemberViewModel::class.java, "displayPrice", "displayPrice(Ljava/lang/String;)D", 0), kotlin.jvm.functions.Function1<String, Any?> {
    /**
     * The receiver is cast on every call, so one that is not a MemberViewModel throws
     * ClassCastException.
     */
    override fun invoke(p1: String): Double = (receiver as MemberViewModel).displayPrice(p1)
}
