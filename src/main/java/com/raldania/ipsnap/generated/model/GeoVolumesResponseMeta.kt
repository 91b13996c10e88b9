/*
 * Serializable response metadata: four non-null string fields plus a nullable note.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class GeoVolumesResponseMeta(
    val asOf: String,
    val worldScope: String,
    val provinceScope: String,
    val dbScope: String,
    val note: String?,
)
