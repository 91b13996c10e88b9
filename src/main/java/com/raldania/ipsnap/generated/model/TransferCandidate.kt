package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 转化推荐的一家机构：整体相似度 0–1，matchedAspects 为匹配维度代码。
 */
@Serializable
data class TransferCandidate(
    val organization: String,
    val overallSimilarity: Double,
    val matchedAspects: List<Double>,
)
