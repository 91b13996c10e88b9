/*
 * Carries one industry classification record as nine nullable text fields for
 * kotlinx.serialization encoding and decoding.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so with default Json settings every key must appear, though its value
 * may be null.
 */
@Serializable
data class EmergingIndustry(
    val title: String?,
    val classificationCode: String?,
    val bigClass: String?,
    val section: String?,
    val midClass: String?,
    val miniClass: String?,
    val isPrimary: String?,
    val version: String?,
    val keywords: String?
)
