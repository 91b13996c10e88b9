/*
 * Serializable record of an order's id and status, with nullable paidAt and updatedAt strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderStatus(val id: String, val status: String, val paidAt: String?, val updatedAt: String?)
