/*
 * Adapts a MemberViewModel into a one-argument function that forwards a string to displayPriceText
 * and returns the resulting text.
 */
package com.raldania.ipsnap.feature.member

private class MemberCenterDisplayPriceTextRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, MemberViewModel::class.java, "displayPriceText", "displayPriceText(Ljava/lang/String;)Ljava/lang/String;", 0), kotlin.jvm.functions.Function1<String, Any?> {
    override fun invoke(p1: String): String = (receiver as MemberViewModel).displayPriceText(p1)
}
