package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 其他知识产权指标 */
@Serializable
data class OtherIpAssets(
    val trademarkCount: Double?,
    val standardCount: Double?,
    val softwareCopyrightCount: Double?,
    val workCopyrightCount: Double?,
)
