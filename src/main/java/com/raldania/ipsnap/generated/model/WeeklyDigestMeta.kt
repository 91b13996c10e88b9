/*
 * Holds four string values and one integer that kotlinx.serialization can encode and decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any one is missing.
 */
@Serializable
data class WeeklyDigestMeta(
    val asOf: String,
    val unit: String,
    val window: String,
    val seriesWeeks: Int,
    val note: String,
)
