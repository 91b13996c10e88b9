package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Page 1: current week vs last week + weekly series.
 */
@kotlinx.serialization.Serializable
public data class WeeklyDigestPage1(
    val thisWeekCount: Int,
    val lastWeekCount: Int?,
    val changePct: Double?,
    val weeklySeries: List<WeeklyPoint>,
    val ownSamePeriod: OwnSamePeriod? = null,
    @Contextual val ownSamePeriodDropReason: OwnSamePeriodDropReason? = null,
  )
