/*
 * Serializable response pairing metadata with country and province lists of CodeCount entries.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class GeoVolumesResponse(
    val meta: GeoVolumesResponseMeta,
    val countries: List<CodeCount>,
    val provinces: List<CodeCount>,
)
