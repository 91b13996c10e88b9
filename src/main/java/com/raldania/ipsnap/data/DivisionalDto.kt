/*
 * Carries divisional data for kotlinx serialization; every field has a default, so absent keys
 * still decode.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class DivisionalDto(
    val type: String? = null,
    val divisionalFilingDate: String? = null,
    val parentNumbers: List<String> = emptyList(),
    val divisionalNumbers: List<String> = emptyList(),
)
