/*
 * Four nullable text fields describe an award; with no defaults, each key must still be present
 * when decoded.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class Award(
    val name: String?,
    val level: String?,
    val time: String?,
    val grade: String?,
)
