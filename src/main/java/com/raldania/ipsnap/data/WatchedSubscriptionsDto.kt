/*
 * Serializable wrapper for subscription entries; a missing items field decodes as an empty list.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class WatchedSubscriptionsDto(
    val items: List<WatchedSubscriptionDto> = emptyList(),
)
