package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 企业搜索请求体
 */
@Serializable
data class EnterpriseSearchRequest(
    /** 搜索关键词 */
    val keyword: String,
    /** 分页偏移量，从 0 开始 */
    val from: Int? = 0,
    /** 每页返回数量 */
    @SerialName("size")
    val propertySize: Int? = 20,
)
