/*
 * Adapts a MemberViewModel into a one-argument function whose invoke passes the given string to
 * selectTier and returns Unit.
 */
package com.raldania.ipsnap.feature.member

private class MemberCenterSelectTierRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, MemberViewModel::class.java, "selectTier", "selectTier(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as MemberViewModel).selectTier(p1) }
}
