package com.raldania.ipsnap.feature.onboarding

/** 对任意条目返回 null（未指定 contentType 时的默认值）。 */
object CandidatesNullKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
