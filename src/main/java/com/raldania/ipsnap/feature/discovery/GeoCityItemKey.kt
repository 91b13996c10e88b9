/*
 * Builds a lazy list key for an index by passing that index and its GeoCity to key.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.GeoCity

class GeoCityItemKey(
    private val key: (Int, GeoCity) -> Any,
    private val items: List<GeoCity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
