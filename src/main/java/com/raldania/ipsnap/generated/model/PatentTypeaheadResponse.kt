package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Typeahead response containing suggested documents.
 */
@Serializable
data class PatentTypeaheadResponse(
    val items: List<PatentSummary>
)
