package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 旧版判决信息
 *
 * @param latestYear 最新年份
 */
@Serializable

data class JudgmentLegacy (

    @SerialName("available")
    val available: Boolean,

    @SerialName("note")
    val note: String,

    @SerialName("resultDistribution")
    val resultDistribution: List<JudgmentLegacyResultDistributionInner>? = null,

    @SerialName("latestYear")
    val latestYear: Double? = null

)
