package com.raldania.ipsnap.feature.patents

/**
 * Index-based `contentType` lookup for the results list: applies [contentType] to the item at
 * the given index.
 */
internal class ResultsContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * An index outside items throws, as in ResultsKeyLookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
