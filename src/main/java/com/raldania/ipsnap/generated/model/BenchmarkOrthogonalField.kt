/*
 * Serializable record naming a benchmark field, the fields it must not be paired with, and the
 * reason.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BenchmarkOrthogonalField(
    @SerialName("field")
    val field: String,
    @SerialName("doNotPairWith")
    val doNotPairWith: List<String>,
    @SerialName("reason")
    val reason: String,
)
