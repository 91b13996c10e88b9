package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Example: pubCount 30 over denominator 120 gives share 25.0. droppedNote defaults to null, so
 * input may omit it.
 */
@Serializable
data class DiscoveryGreenShare(
    /** Matching rows in scope. */
    val pubCount: Int,
    /** Denominator to divide against. Null when unresolvable. */
    val denominator: Int?,
    /** pubCount÷denominator as a percentage. Null when unresolvable. */
    val share: Double?,
    val buckets: List<DiscoveryGreenBucket>,
    /** Optional note on rows left out of the denominator. */
    val droppedNote: String? = null
)
