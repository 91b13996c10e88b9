package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 排行榜一项。 */
@Serializable
data class RankingEntry(
    val rank: Int,
    val key: String,
    val label: String,
    val pubCount: Int,
    /** 占比；可为空。 */
    val share: Double?,
)
