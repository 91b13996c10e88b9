/*
 * Serializable container pairing a total with analysis result items and aggregation metadata.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalysisResult(
    val total: Double,
    val results: List<PatentAnalysisColItem>,
    val meta: AggregationMeta
)
