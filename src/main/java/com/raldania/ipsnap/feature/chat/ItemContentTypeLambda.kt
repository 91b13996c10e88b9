/*
 * Maps a list index to its item's content type; idx must lie within items.
 */
package com.raldania.ipsnap.feature.chat

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType.invoke(items[idx])
}
