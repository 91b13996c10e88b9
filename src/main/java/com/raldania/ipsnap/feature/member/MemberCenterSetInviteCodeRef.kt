/*
 * Adapts a MemberViewModel into a one-argument function whose invoke hands the given string to
 * setInviteCode and returns Unit.
 */
package com.raldania.ipsnap.feature.member

private class MemberCenterSetInviteCodeRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, MemberViewModel::class.java, "setInviteCode", "setInviteCode(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Any?> {
    override fun invoke(p1: String) { (receiver as MemberViewModel).setInviteCode(p1) }
}
