/*
 * Holds serializable per-country application and publication counts as nullable strings rather
 * than numbers.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class FamilyCountryStat(
    val country: String?,
    val applicationCount: String?,
    val publicationCount: String?,
)
