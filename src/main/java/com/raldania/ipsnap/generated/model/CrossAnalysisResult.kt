package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

// 交叉统计结果
@Serializable
data class CrossAnalysisResult(
    val total: Double,
    val firstDimension: String,
    val secondDimension: String,
    val analysisList: List<PatentAnalysisAS3Item>,
    val meta: AggregationMeta
)
