package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Invalidation proceeding entry, the lenient counterpart of the contract's AdversarialProceeding:
 * any absent key decodes (strings as null, petitioners as empty).
 */
@Serializable
data class AdversarialProceedingDto(
    val petitioners: List<String> = emptyList(),
    val decisionResult: String? = null,
    val decisionDate: String? = null,
)
