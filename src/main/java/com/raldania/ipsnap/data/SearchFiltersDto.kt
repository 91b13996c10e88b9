package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.CitationFilters
import com.raldania.ipsnap.generated.model.FulltextFilter
import com.raldania.ipsnap.generated.model.OpsFilters
import com.raldania.ipsnap.generated.model.PartyFilters
import com.raldania.ipsnap.generated.model.RegionFilters
import com.raldania.ipsnap.generated.model.SearchFieldEntry
import com.raldania.ipsnap.generated.model.TechFilters
import com.raldania.ipsnap.generated.model.TimeFilters
import com.raldania.ipsnap.generated.model.ValueFilters
import kotlinx.serialization.Serializable

/**
 * Kotlin representation of the search filters object.
 */
@Serializable
data class SearchFiltersDto(
    val publicType: String? = null,
    val statusCode: String? = null,
    val lprs: String? = null,
    val year: String? = null,
    val translated: Boolean? = null,
    val tech: TechFilters? = null,
    val region: RegionFilters? = null,
    val ops: OpsFilters? = null,
    val party: PartyFilters? = null,
    val fulltext: FulltextFilter? = null,
    val time: TimeFilters? = null,
    val citation: CitationFilters? = null,
    val value: ValueFilters? = null,
    val fields: List<SearchFieldEntry>? = null
)
