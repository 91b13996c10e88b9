/*
 * Serializable counts and change percentage, where the last-week count and change may be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDigestMetrics(
    val thisWeekCount: Int,
    val lastWeekCount: Int?,
    val changePct: Double?,
)
