/*
 * Serializable subscription entry; if target is absent, decoding supplies a target with no pid.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class WatchedSubscriptionDto(
    val id: String,
    val dimension: String,
    val target: WatchedTargetDto = WatchedTargetDto(),
)
