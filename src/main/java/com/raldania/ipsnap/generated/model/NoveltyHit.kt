/*
 * Serializable record pairing a patent summary with an optional relevance score and its IPC codes.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NoveltyHit(
    val patent: PatentSummary,
    val relevance: Double?,
    val ipc: List<String>,
)
