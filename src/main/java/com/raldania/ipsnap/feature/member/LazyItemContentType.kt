/*
 * Adapts a per-item contentType function to an index-based lookup over items.
 */
package com.raldania.ipsnap.feature.member

/** contentType 同理投影。 */
private class LazyItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
