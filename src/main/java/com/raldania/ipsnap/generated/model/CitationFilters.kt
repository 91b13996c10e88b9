/*
 * Holds three optional citation filter groups, and any group missing from the serialized input
 * decodes to null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class CitationFilters(
    val cited: CitationFiltersCited? = null,
    val family: CitationFiltersFamily? = null,
    val overseasFamily: CitationFiltersOverseasFamily? = null,
)
