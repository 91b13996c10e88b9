/*
 * Serializable request payload whose only field is the pid string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PatentDetailRequest(
    val pid: String,
)
