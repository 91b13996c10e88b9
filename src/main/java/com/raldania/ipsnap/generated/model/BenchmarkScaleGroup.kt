/*
 * Serializable record pairing a benchmark scale with field names and a note.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BenchmarkScaleGroup(
    @SerialName("scale") @Contextual val scale: BenchmarkScale,
    @SerialName("fields") val fields: List<String>,
    @SerialName("note") val note: String,
)
