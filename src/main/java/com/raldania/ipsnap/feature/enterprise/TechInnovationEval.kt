package com.raldania.ipsnap.feature.enterprise

/** 科创评价展示模型。 */
data class TechInnovationEval(
    val subjectName: String,           // 标的名
    val totalScore: Double?,           // 总评分
    val rankPercent: Double?,          // 超同行分位
    val totalPrice: Double?,           // 专利资产总价值
    val validPatents: Int?,            // 有效专利数
    val dimensions: List<TechInnovationDimensionDetail>,
    val hasDetailedMetrics: Boolean,
)
