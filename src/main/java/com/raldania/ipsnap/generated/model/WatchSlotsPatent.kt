/*
 * Serializable used-slot count with a nullable limit, matching WatchSlotsEntity field for field.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchSlotsPatent(
    val used: Int,
    val limit: Int?
)
