/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.raldania.ipsnap.feature.onboarding

class CandidatesKeyAt(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
