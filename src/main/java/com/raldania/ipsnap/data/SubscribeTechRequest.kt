/*
 * Holds a name, a dimension and a nested target, serializable with kotlinx.serialization.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeTechRequest(
    val name: String,
    val dimension: String,
    val target: TechTargetDto,
)
