/*
 * Serializable pair of string-to-string count maps, one named ipc and one geo.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxIndexMetaCounts(
    val ipc: kotlin.collections.Map<kotlin.String, kotlin.String>,
    val geo: kotlin.collections.Map<kotlin.String, kotlin.String>
)
