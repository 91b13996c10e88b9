/*
 * Serializable value pairing a bucket's label with its count and share.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NodeDistBucket(
    val label: String,
    val pubCount: Int,
    val share: Double,
)
