/*
 * Serializable request body naming a patent subscription, its dimension and patent target.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class SubscribePatentRequest(
    val name: String, // 订阅名
    val dimension: String,
    val target: PatentTargetDto
)
