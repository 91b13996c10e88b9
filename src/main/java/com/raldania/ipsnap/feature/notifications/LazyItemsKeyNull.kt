package com.raldania.ipsnap.feature.notifications

/** Default content type for a skeleton item: none. */
private object LazyItemsKeyNull : (Any?) -> Any? {
    /**
     * Ignores the item and returns null for every item it gets.
     */
    override fun invoke(item: Any?): Any? = null
}
