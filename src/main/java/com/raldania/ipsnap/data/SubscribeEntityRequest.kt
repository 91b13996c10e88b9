/*
 * Serializable request body naming an entity subscription, its dimension and entity target.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeEntityRequest(
    val name: String, // 订阅名，非空
    val dimension: String,
    val target: EntityTargetDto // 必填
)
