/*
 * Gives null as the content type for every region index. items[index] is still read, so an index
 * out of range throws.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.Node

// 默认 contentType：不区分类型，恒为 null。
class GeoRegionItemContentType(
    private val items: List<Node>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
