/*
 * Serializable standard record whose fields all default to null when missing.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class StandardDto(
    val standardNumber: String? = null,
    val standardName: String? = null,
    val holder: String? = null,
)
