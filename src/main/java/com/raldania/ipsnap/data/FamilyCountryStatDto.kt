/*
 * Serializable record pairing a country with its application count, kept as text; absent fields
 * decode as null.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class FamilyCountryStatDto(
    val country: String? = null,
    val applicationCount: String? = null
)
