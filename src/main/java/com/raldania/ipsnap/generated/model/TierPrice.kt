/*
 * Serializable price for one tier code, billing cycle and platform; productId is nullable.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class TierPrice(
    val id: String,
    val tierCode: String,
    val billingCycle: String,
    val platform: String,
    val price: Double,
    val productId: String?,
)
