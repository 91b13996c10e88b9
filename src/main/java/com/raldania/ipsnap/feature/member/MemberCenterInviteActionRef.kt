/*
 * Adapts a MemberViewModel into a no-argument function, and each invoke calls inviteAction on it.
 */
package com.raldania.ipsnap.feature.member

private class MemberCenterInviteActionRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, MemberViewModel::class.java, "inviteAction", "inviteAction()V", 0), kotlin.jvm.functions.Function0<Any?> {
    override fun invoke() { (receiver as MemberViewModel).inviteAction() }
}
