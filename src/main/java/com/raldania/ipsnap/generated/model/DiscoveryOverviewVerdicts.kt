/*
 * Holds eight optional text verdicts and maps each to the JSON key of the same name through
 * kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with a default Json setup a missing key fails decoding, while an
 * explicit null is accepted.
 */
@Serializable
data class DiscoveryOverviewVerdicts(
    @SerialName("stockYear")
    val stockYear: String?,
    @SerialName("hotThemes")
    val hotThemes: String?,
    @SerialName("subjectMix")
    val subjectMix: String?,
    @SerialName("provinceRank")
    val provinceRank: String?,
    @SerialName("necDist")
    val necDist: String?,
    @SerialName("litigation")
    val litigation: String?,
    @SerialName("axisTop")
    val axisTop: String?,
    @SerialName("greenShare")
    val greenShare: String?
)
