/*
 * Carries coverage values that kotlinx.serialization maps to the keys enriched, truncated and
 * note; only note accepts null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class PoolCoverage(
    @SerialName("enriched")
    val enriched: Double,
    @SerialName("truncated")
    val truncated: Boolean,
    @SerialName("note")
    val note: String?,
)
