/*
 * Serializable record holding a code, an optional title and a numeric count.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class SharedTechField(
    val code: String,
    val title: String?,
    val count: Double,
)
