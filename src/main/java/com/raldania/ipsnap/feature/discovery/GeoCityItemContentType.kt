/*
 * Gives null as the content type for every city index. items[index] is still read, so an index out
 * of range throws.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.GeoCity

// 默认 contentType：不区分类型，恒为 null。
class GeoCityItemContentType(
    private val items: List<GeoCity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
