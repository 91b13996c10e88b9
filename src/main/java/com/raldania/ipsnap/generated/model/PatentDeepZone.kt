/*
 * Serializable record pairing a locked flag and permission string with integer counts keyed by
 * string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PatentDeepZone(
    val locked: Boolean,
    val permission: String,
    val counts: Map<String, Int>,
)
