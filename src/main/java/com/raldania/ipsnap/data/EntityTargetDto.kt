/*
 * Serializable entity target: decoding needs name, while a missing usccode becomes null.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class EntityTargetDto(
    val name: String,
    val usccode: String? = null,
)
