/*
 * Serializable record pairing a string code with a Double total and an exp string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NoveltyDomainCount(
    val code: String,
    val total: Double,
    val exp: String
)
