package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 创新活跃度指标；各字段可为 null。 */
@Serializable
data class InnovationActivity(
    /** 专利获奖数 */
    val awardCount: Double?,
    /** 近十年创新活跃度 */
    val activityLast10Y: Double?,
    /** 近五年创新比重 */
    val shareLast5Y: Double?,
    /** 产学研合作数 */
    val industryUniversityCount: Double?,
    /** 发明人总数 */
    val inventorCount: Double?,
    /** 近五年活跃发明人数 */
    val activeInventorsLast5Y: Double?,
)
