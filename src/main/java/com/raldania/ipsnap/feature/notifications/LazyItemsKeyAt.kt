package com.raldania.ipsnap.feature.notifications

/** Key of the skeleton item at an index. */
private class LazyItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the key function receives the item itself.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
