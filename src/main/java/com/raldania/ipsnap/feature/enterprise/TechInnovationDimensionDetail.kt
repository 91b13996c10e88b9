package com.raldania.ipsnap.feature.enterprise

/**
 * 单个科创维度的详情：得分（可为 null）与成对字符串组成的指标列表。
 */
data class TechInnovationDimensionDetail(
    val dimension: TechInnovationDimension,
    val score: Double?,
    val metrics: List<Pair<String, String>>,
)
