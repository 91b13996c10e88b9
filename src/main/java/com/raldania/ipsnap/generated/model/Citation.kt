/*
 * Holds one citation's lists and text attributes as immutable data that kotlinx.serialization can
 * encode and decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only the last three properties have defaults, so under default decoding settings input may omit
 * just those; the others must be present, even when null.
 */
@Serializable
data class Citation(
    val publicationNumbers: List<String>,
    val applicants: List<String>,
    val ipc: String?,
    val country: String?,
    val citationSource: String?,
    val citationType: String?,
    val phase: String?,
    val location: List<String>,
    // Optional fields, null when absent
    val docCategory: String? = null,
    val relevantClaims: String? = null,
    val searchDate: String? = null,
)
