/*
 * Serializable weekly bucket that pairs a from/to string range with its count.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyPoint(
    val from: String,
    val to: String,
    val count: Int,
)
