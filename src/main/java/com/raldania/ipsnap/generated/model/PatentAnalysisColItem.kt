package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * One analysis dimension: value → count, in the server's order. Counts are held as Double, so both
 * 12 and 12.0 decode.
 */
@Serializable
data class PatentAnalysisColItem(
    val analysisCol: String,
    val list: Map<String, Double>,
)
