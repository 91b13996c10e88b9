/*
 * Serializable taxonomy, code and integer level, nested as the target of SubscribeTechRequest.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class TechTargetDto(
    val taxonomy: String,
    val code: String,
    val level: Int,
)
