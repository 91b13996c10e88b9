/*
 * Holds a patent search request as a serializable object with query text, filters, regions, from,
 * size, highlight and order.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a caller can set any subset of them.
 */
@Serializable
data class PatentSearchRequestDto(
    val q: String? = null,
    val filters: SearchFiltersDto? = null,
    val regions: List<String>? = null,
    val from: Int? = null,
    val size: Int? = null,
    val highlight: Boolean? = null,
    val order: String? = null,
)
