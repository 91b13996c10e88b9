/*
 * Serializable scope for AggregationMeta, naming the searched databases and an optional query.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class AggregationMetaScope(
    val databases: List<String>,
    val query: String?,
)
