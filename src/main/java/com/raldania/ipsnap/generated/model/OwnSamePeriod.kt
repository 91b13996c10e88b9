package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 自有同期对比 */
@Serializable
data class OwnSamePeriod(
    val entityName: String,
    val thisWeekCount: Int,
    val lastWeekCount: Int?,
    val changePct: Double?,
    val weeklySeries: List<WeeklyPoint>,
)
