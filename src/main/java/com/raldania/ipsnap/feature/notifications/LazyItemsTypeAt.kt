package com.raldania.ipsnap.feature.notifications

/** Content type of the skeleton item at an index. */
private class LazyItemsTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; contentType receives the item, not the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
