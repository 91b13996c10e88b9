/*
 * Holds one invoice as a kotlinx.serialization record, where only taxNo and companyPhone may be
 * null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default value, so decoding normally expects every field to be present.
 */
@Serializable
data class Invoice(
    val id: String,
    val orderId: String,
    val invoiceType: String,
    val taxType: String,
    val title: String,
    val taxNo: String?,
    val companyPhone: String?,
    val email: String,
    val status: String,
    val createdAt: String,
)
