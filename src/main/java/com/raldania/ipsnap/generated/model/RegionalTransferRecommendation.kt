package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 兼并重组推荐单条（响应侧）。
 */
@Serializable
data class RegionalTransferRecommendation(
    val publicationNumber: String,
    val applicationNumber: String,
    val title: String,
    val legalStatusCode: String,
    val score: Double,
    val applicants: List<String>,
    val coOwners: List<String>,
    val nationwide: List<RegionalTransferOrg>,
    val byArea: List<RegionalTransferOrg>,
)
