/*
 * Serializable record; a missing country or date becomes null, and missing publication numbers
 * become an empty list.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class NationalPhaseEntryDto(
    val country: String? = null,
    val publicationNumbers: List<String> = emptyList(),
    val enteredDate: String? = null
)
