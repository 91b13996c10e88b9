/*
 * One city in GeoCitiesResponse items; decoding fails unless both name and pubCount are present.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class GeoCity(
    val name: String,
    val pubCount: Int,
)
