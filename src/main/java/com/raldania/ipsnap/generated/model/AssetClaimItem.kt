package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 자산 귀속 결과 한 건.
 */
@Serializable
data class AssetClaimItem(
    @SerialName("pid")
    val pid: String,
    @SerialName("patentAn")
    val patentAn: String,
    @SerialName("title")
    val title: String? = null,
    @SerialName("patentType")
    val patentType: String? = null,
    @SerialName("legalStatus")
    val legalStatus: String? = null,
    @SerialName("filedDate")
    val filedDate: String? = null,
    @SerialName("statusCode")
    val statusCode: String? = null,
    @SerialName("applicant")
    val applicant: String? = null,
    @SerialName("patentee")
    val patentee: String? = null,
    @SerialName("inventorSeq")
    val inventorSeq: Int? = null,
    @SerialName("estimatedMaturityDate")
    val estimatedMaturityDate: String? = null,
)
