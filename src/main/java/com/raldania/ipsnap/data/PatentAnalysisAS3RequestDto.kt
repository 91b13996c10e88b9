/*
 * Holds a serializable request whose only required values are two dimension names; query, filters,
 * regions, per-dimension filter lists and size are optional.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Every optional field defaults to null, so callers may omit any of them when constructing the
 * request.
 */
@Serializable
data class PatentAnalysisAS3RequestDto(
    val q: String? = null,
    val filters: SearchFiltersDto? = null,
    val regions: List<String>? = null,
    val firstDimension: String,
    val secondDimension: String,
    val firstDimensionFilter: List<String>? = null,
    val secondDimensionFilter: List<String>? = null,
    val size: Int? = null
)
