package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Has no defaults, so decoding fails when code, name or pubCount is missing.
 */
@Serializable
data class DiscoveryGreenBucket(
    val code: String,
    val name: String,
    /** Count of matching rows in this bucket. */
    val pubCount: Int,
    /** Percentage-of-denominator for this bucket; may be null. */
    val share: Double?
)
