/*
 * Holds a serializable request body with optional query fields and a required analysis list.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * analysisList has no default, so kotlinx decoding fails when that field is absent.
 */
@Serializable
data class PatentAnalysisRequestDto(
    val q: String? = null,
    val filters: SearchFiltersDto? = null,
    val regions: List<String>? = null,
    val analysisList: List<String>,
    val from: Int? = null,
    val size: Int? = null,
)
