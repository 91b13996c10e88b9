/*
 * Optional notification settings for serialization; every field defaults to null, so any may be
 * omitted.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * A non-null alerts value needs an AlertLevel serializer registered for contextual lookup.
 */
@Serializable
data class SubscriptionNotifyInput(
    val digest: Boolean? = null,
    @Contextual
    val alerts: AlertLevel? = null,
    val push: Boolean? = null,
)
