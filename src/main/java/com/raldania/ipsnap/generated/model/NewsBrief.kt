package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 快讯简报一条；name 为来源，pubdate 为未解析的日期字符串。缺失的键解为 null。
 */
@Serializable
data class NewsBrief(
    val title: String? = null,
    val summary: String? = null,
    val name: String? = null,
    val pubdate: String? = null,
)
