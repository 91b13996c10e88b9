/*
 * Carries the inputs for a novelty check as a serializable data class, with propertySize exchanged
 * under the key "size".
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only description is required; a missing key decodes to its default, so an absent size becomes
 * 10, not null.
 */
@Serializable
data class NoveltyCheckRequest(
    val description: String,
    @SerialName(value = "size") val propertySize: Int? = 10,
    val ipc: String? = null,
    val appDateFrom: String? = null,
    val appDateTo: String? = null,
    val regions: List<String>? = null,
    val withDomainCount: Boolean? = false
)
