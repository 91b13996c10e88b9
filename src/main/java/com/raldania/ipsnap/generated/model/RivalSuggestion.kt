/*
 * Serializable entry that holds a name, a Double patent count, a SharedTechField list and a reason
 * string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class RivalSuggestion(
    val name: String,
    val patentCount: Double,
    val sharedFields: List<SharedTechField>,
    val reason: String,
)
