/*
 * Immutable kotlinx.serialization model of a pool comparison result, bundling compared patents
 * with the conclusion, coverage and notes.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Because valuationCost defaults to null, decoded input may leave it out.
 */
@Serializable
public data class PoolCompareResponse(
    public val patents: List<ComparedPatent>,
    public val conclusion: String,
    public val emptyDimensions: List<String>,
    public val coverage: PoolCompareCoverage,
    public val note: String,
    public val valuationCost: PoolCompareValuationCost? = null,
)
