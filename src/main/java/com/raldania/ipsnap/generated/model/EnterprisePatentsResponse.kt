package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 企业专利列表的分页响应。
 */
@Serializable
data class EnterprisePatentsResponse(
    val total: Int,
    val from: Int,
    @SerialName("size")
    val propertySize: Int,
    val hasMore: Boolean,
    val items: List<EnterprisePatentSnapshot>,
)
