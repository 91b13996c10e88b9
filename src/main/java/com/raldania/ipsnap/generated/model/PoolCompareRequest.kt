package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Request body listing the pids to compare; includeValuation defaults to false.
 */
@Serializable
data class PoolCompareRequest(
    val pids: List<String>,
    val includeValuation: Boolean? = false,
)
