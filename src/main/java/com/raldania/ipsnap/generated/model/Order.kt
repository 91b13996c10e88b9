/*
 * Holds one order's record in a form kotlinx.serialization can encode and decode; only id, status,
 * createdAt and invoiced are non-null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * With default Json settings, input missing a nullable field that has no default fails to decode,
 * while the last three fields fall back to null.
 */
@Serializable
data class Order(
    val id: String,
    val orderNo: String?,
    val tierCode: String?,
    val billingCycle: String?,
    val amount: Double?,
    val finalAmount: Double?,
    val currency: String?,
    val paymentMethod: String?,
    val status: String,
    val inviteCode: String?,
    val paidAt: String?,
    val createdAt: String,
    val updatedAt: String?,
    val invoiced: Boolean,
    // 订单类型
    val orderType: String? = null,
    // 商品 code
    val itemCode: String? = null,
    // 到期时间
    val expiresAt: String? = null,
)
