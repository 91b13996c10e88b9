package com.raldania.ipsnap.feature.member

/** 无 contentType 时统一返回 null。 */
private object DefaultContentType : ((Any?) -> Nothing?) {
    /**
     * Every item gets the same null content type, whatever the item is.
     */
    override fun invoke(item: Any?): Nothing? = null
}
