/*
 * Holds five text fields of response metadata; only note may be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class CpcVolumesResponseMeta(
    val asOf: String,
    val dbs: String,
    val scope: String,
    val dbScope: String,
    val note: String?,
)
