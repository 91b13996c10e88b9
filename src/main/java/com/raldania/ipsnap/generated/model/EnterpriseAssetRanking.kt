package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * EnterpriseAssetRanking schema
 */
@Serializable
data class EnterpriseAssetRanking(
    val id: String,
    val orgName: String,
    val totalAssets: Double,
    val orgType: String,
    val createdAt: String
)
