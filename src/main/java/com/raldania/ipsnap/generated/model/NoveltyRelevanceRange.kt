/*
 * Serializable pair of relevance bounds, max and min, both required and non-null when decoded.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NoveltyRelevanceRange(
    val max: Double,
    val min: Double,
)
