package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * EnterpriseAssetsRankingResponse schema
 */
@Serializable
data class EnterpriseAssetsRankingResponse(
    val items: List<EnterpriseAssetRanking>,
    val total: Int
)
