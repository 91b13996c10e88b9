/*
 * Serializable pair of a used-slot count and a limit that may be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchSlotsEntity(
    val used: Int,
    val limit: Int?
)
