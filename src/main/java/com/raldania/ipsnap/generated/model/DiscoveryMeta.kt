/*
 * Holds a discovery result's metadata as an immutable value that kotlinx.serialization can encode
 * and decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so with default Json settings every key must be present when decoding,
 * including nullable ones.
 */
@Serializable
data class DiscoveryMeta(
    val asOf: String,
    val unit: String,
    val dbs: String,
    val scope: String,
    val denominator: Int?,
    val coverage: String?,
    val truncated: Boolean,
    val note: String?,
    val dbScope: String?
)
