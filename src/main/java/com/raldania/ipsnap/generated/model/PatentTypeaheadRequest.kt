package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for typeahead suggestions.
 */
@Serializable
data class PatentTypeaheadRequest(
    val term: String,
    @SerialName(value = "size") val propertySize: Int? = 5
)
