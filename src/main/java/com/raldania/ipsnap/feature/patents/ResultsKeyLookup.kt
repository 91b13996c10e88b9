package com.raldania.ipsnap.feature.patents

/**
 * Index-based `key` lookup for the results list: applies [key] to the item at the given index.
 */
internal class ResultsKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws, and no key is produced for it.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
