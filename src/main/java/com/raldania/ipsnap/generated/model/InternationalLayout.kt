/*
 * Serializable summary of per-country digests: country and entry totals, the country list, and a
 * nullable top country.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class InternationalLayout(
    val countryCount: Int,
    val entryCount: Int,
    val countries: List<DigestCountry>,
    val topCountry: String?,
)
