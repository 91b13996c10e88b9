package com.raldania.ipsnap.feature.notifications

/** Default content type for a notification item: none. */
private object LazyItemsKeyNull2 : (Any?) -> Any? {
    /**
     * Ignores the item and returns null for every item it gets.
     */
    override fun invoke(item: Any?): Any? = null
}
