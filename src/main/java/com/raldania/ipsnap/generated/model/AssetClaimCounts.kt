package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Server-side claim totals per basis. Counts are held as Double, so both 12 and 12.0 decode.
 */
@Serializable
data class AssetClaimCounts(
    val patentee: Double,
    val inventor: Double,
)
