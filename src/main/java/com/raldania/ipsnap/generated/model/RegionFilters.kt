package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 地域维度筛选；各字段缺省为 null。 */
@Serializable
data class RegionFilters(
    val pubCountry: List<String>? = null,
    val country: List<String>? = null,
    /** 省/州筛选 */
    val province: List<String>? = null,
    /** 城市 */
    val city: String? = null,
    /** 区县 */
    val district: String? = null,
)
