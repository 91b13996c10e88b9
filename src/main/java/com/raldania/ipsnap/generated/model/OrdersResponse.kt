/*
 * Serializable wrapper that holds a list of Order values under the property items.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class OrdersResponse(val items: List<Order>)
