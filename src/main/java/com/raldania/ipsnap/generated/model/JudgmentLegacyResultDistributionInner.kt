package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 判决结果分布项
 */
@Serializable

data class JudgmentLegacyResultDistributionInner (

    @SerialName("key")
    val key: String,

    @SerialName("count")
    val count: Double

)
