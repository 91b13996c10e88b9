/*
 * Holds one subscription target as a kotlinx-serializable value; decoding or encoding it needs a
 * contextual serializer for TechTaxonomy registered at runtime.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The six properties without defaults must appear in decoded input, while the nullable ones fall
 * back to null when absent.
 */
@Serializable
data class SubscriptionTarget(
    val name: String,
    @Contextual val taxonomy: TechTaxonomy,
    val code: String,
    val level: Int,
    val pid: String,
    val patentAn: String,
    val usccode: String? = null,
    val title: String? = null,
    val applicant: String? = null,
    val statusCode: String? = null,
    val estimatedMaturityDate: String? = null,
)
