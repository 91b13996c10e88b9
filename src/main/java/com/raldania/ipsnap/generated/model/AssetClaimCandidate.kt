/*
 * Holds one patent asset claim candidate as a kotlinx.serialization model, read from and written
 * to its JSON form.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only patentee and estimatedMaturityDate have defaults, so by default every other key must be
 * present in the input, even when its value is null. ClaimBasis entries need a contextual
 * serializer registered in the Json module. Dates stay as unparsed strings.
 */
@Serializable
data class AssetClaimCandidate(
    @SerialName(value = "pid") val pid: String,
    @SerialName(value = "patentAn") val patentAn: String,
    @SerialName(value = "title") val title: String?,
    @SerialName(value = "statusCode") val statusCode: String?,
    @SerialName(value = "legalStatusText") val legalStatusText: String?,
    @SerialName(value = "appDate") val appDate: String?,
    @SerialName(value = "applicantName") val applicantName: List<String>,
    @SerialName(value = "inventorName") val inventorName: List<String>,
    @SerialName(value = "inventorSeq") val inventorSeq: Int?,
    @SerialName(value = "matchedAs") val matchedAs: List<@Contextual ClaimBasis>,
    @SerialName(value = "patentee") val patentee: List<String>? = null,
    @SerialName(value = "estimatedMaturityDate") val estimatedMaturityDate: String? = null,
)
