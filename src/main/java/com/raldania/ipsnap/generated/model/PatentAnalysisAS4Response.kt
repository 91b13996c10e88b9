/*
 * Kotlinx-serializable response holding a numeric total, result items, aggregation metadata and a
 * two-valued status.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PatentAnalysisAS4Response(
    val total: Double,
    val results: List<PatentAnalysisColItem>,
    val meta: AggregationMeta,
    val status: Status,
) {
    @Serializable
    enum class Status(val value: String) {
        /**
         * Serialized by constant name, which here equals each value string.
         */
        success("success"), empty("empty")
    }
}
