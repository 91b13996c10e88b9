/*
 * Serializable record of a domain subscription, combining dimension, expression, target, optional
 * scope and notification settings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class DomainSubscription(
    val id: String,
    val name: String,
    @Contextual val dimension: SubscriptionDimension,
    val exp: String,
    val target: SubscriptionTarget,
    val scope: List<String>?,
    val notify: SubscriptionNotify,
    val createdAt: String,
    val updatedAt: String,
)
