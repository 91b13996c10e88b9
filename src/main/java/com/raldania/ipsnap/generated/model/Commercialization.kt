package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 专利转化能力：专利价值评估 + 转化活动统计 */
@Serializable
data class Commercialization(
    /** 专利组合总价值 */
    val portfolioValue: Double?,
    /** 发明专利组合价值 */
    val inventionValue: Double?,
    /** 实用新型专利组合价值 */
    val utilityModelValue: Double?,
    /** 单一专利最高分值 */
    val maxPatentScore: Double?,
    /** 专利平均评分 */
    val avgPatentScore: Double?,
    /** 专利许可次数 */
    val licenseCount: Double?,
    /** 专利转让次数 */
    val assignOutCount: Double?,
    /** 专利质押次数 */
    val pledgeCount: Double?,
    /** 海关备案次数 */
    val customsRecordCount: Double?,
    /** 技术引进次数 */
    val techImportCount: Double?,
    /** 技术引进占比 */
    val techImportRatio: Double?,
    /** 专利费用占比 */
    val patentCostRatio: Double?,
    /** 保护预期比率 */
    val protectionExpectationRatio: Double?,
)
