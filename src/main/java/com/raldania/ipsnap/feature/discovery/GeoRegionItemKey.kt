/*
 * Builds a lazy list key for an index by passing that index and its Node to key.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.Node

class GeoRegionItemKey(
    private val key: (Int, Node) -> Any,
    private val items: List<Node>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
