/*
 * Carries a list of DomainSubscription items plus one WatchSlots value, encoded and decoded by
 * kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding input that lacks either key throws.
 */
@Serializable
data class DomainSubscriptionsResponse(
    val items: List<DomainSubscription>,
    val slots: WatchSlots,
)
