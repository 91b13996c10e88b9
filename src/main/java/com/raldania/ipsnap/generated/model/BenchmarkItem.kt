/*
 * Holds one organisation's benchmark result: its name, match status, optional grade, radar and
 * hard metrics, and a list of missing items.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates a serializer, so instances can be encoded and decoded by any
 * format it supports.
 */
@Serializable
data class BenchmarkItem(
    val orgname: String,
    val matchedName: String?,
    val matched: Boolean,
    val innovationGrade: String?,
    val radar: BenchmarkRadar,
    val hard: BenchmarkHardMetrics,
    val missing: List<String>
)
