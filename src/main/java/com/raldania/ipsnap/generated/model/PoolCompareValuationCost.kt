/*
 * Serializable valuation cost with two Double figures and a note, all required when decoding.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class PoolCompareValuationCost(
    public val requested: Double,
    public val pointsPerCall: Double,
    public val note: String,
)
