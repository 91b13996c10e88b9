package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 单个轴里排名前列的公司，含其主打题材 */
@Serializable
public data class DiscoveryAxisTop(
    val code: String,
    val name: String,
    val pubCount: Int,
    val yoy: kotlin.Double?,
    val series: List<Int>,
    val themes: List<String>,
)
