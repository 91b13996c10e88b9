/*
 * Serializable province payload whose GeoCity items and DiscoveryMeta are all required, since no
 * field has a default.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class GeoCitiesResponse(
    val province: String,
    val provinceName: String,
    val items: List<GeoCity>,
    val meta: DiscoveryMeta,
)
