package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** Truncation + coverage metadata attached to aggregation results. */
@Serializable
data class AggregationMeta(
    val denominator: Double,
    val scope: AggregationMetaScope,
    val truncated: Boolean,
    val truncationNote: String?,
    val coverageNote: String?,
    val asOf: String,
)
