package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Watch slot usage after the delete; absent slots decode as null.
 */
@Serializable
data class SubscriptionDeleteResult(
    val slots: WatchSlots? = null,
)
