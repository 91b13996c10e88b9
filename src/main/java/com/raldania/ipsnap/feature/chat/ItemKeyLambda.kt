/*
 * Maps a list index to the key of its item.
 */
package com.raldania.ipsnap.feature.chat

internal class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key.invoke(items[idx])
}
