/*
 * Serializable priority record where only numbers is non-null, and isFirstPriority holds text, not
 * a boolean.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class Priority(
    val priorityType: String?,
    val isFirstPriority: String?,
    val numbers: List<String>,
    val country: String?,
    val date: String?
)
