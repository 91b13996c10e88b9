package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Citation entry: cited publication numbers, their applicants and the source
 * of the citation.
 */
@Serializable
data class CitationDto(
    val publicationNumbers: List<String> = emptyList(),
    val applicants: List<String> = emptyList(),
    val citationSource: String? = null,
)
