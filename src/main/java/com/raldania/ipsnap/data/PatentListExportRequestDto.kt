/*
 * Serializable patent-list export request; each field defaults to null, so callers set only what
 * they need.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class PatentListExportRequestDto(
    val q: String? = null,
    val filters: SearchFiltersDto? = null,
    val regions: List<String>? = null,
    val order: String? = null,
    val limit: Int? = null
)
