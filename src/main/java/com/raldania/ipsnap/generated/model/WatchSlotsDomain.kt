/*
 * Pairs a required integer used with an integer limit that may be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchSlotsDomain(
    @kotlinx.serialization.SerialName("used") val used: Int,
    @kotlinx.serialization.SerialName("limit") val limit: Int?,
)
