package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 专利价值评估 (基础版) - Lite
 *
 * @property innovationScore 创新力评分
 * @property innovationRank 创新力排名
 * @property scorePercentile 评分百分位
 * @property name 企业名称
 * @property innovationGrade 创新力等级
 * @property portfolioValue 估算保护价值
 * @property activeCount 当前维持有效权利数量
 */
@Serializable
data class EnterpriseValuationBasic(
    val innovationScore: Double?,
    val innovationRank: Double?,
    val scorePercentile: Double?,
    val name: String?,
    val innovationGrade: String?,
    val capabilities: EnterpriseValuationBasicCapabilities,
    val portfolioValue: Double?,
    val activeCount: Double?,
)
