/*
 * Serializable record pairing a count with its denominator and share value.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NodeGreenShare(
    val pubCount: Int,
    val denominator: Int,
    val share: Double,
)
