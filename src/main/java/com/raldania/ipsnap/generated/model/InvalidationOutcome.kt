/*
 * Serializable result for one key: its count, share and a boolean outcome flag.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class InvalidationOutcome(
    val key: String,
    val count: Double,
    val share: Double,
    val attackerWon: Boolean,
)
