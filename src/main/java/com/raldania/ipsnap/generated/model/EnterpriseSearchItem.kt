package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 搜索结果项（企业列表中的单个企业摘要）
 */
@Serializable
data class EnterpriseSearchItem(
    /** 企业名称 */
    val name: String,
    /** 企业关联专利数量 */
    val patentCount: Double? = null,
)
