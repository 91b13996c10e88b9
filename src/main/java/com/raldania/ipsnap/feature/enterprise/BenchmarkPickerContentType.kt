package com.raldania.ipsnap.feature.enterprise

// Content type for the picker list items: none.
private object BenchmarkPickerContentType : (Any?) -> Nothing? {
    /**
     * Every item returns null, so all rows share one content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
