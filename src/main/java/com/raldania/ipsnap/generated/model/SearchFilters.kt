/*
 * Bundles optional search criteria, scalar fields, nested filter groups and generic field entries,
 * into one serializable value.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any subset may be set, and keys missing from input decode as
 * null.
 */
@Serializable
data class SearchFilters(
    val publicType: String? = null,
    val statusCode: String? = null,
    val lprs: String? = null,
    val year: SearchFiltersYear? = null,
    val translated: Boolean? = null,
    val tech: TechFilters? = null,
    val region: RegionFilters? = null,
    val ops: OpsFilters? = null,
    val party: PartyFilters? = null,
    val fulltext: FulltextFilter? = null,
    val time: TimeFilters? = null,
    val citation: CitationFilters? = null,
    val value: ValueFilters? = null,
    /**
     * Generic field-filter entries.
     */
    val fields: List<SearchFieldEntry>? = null
)
