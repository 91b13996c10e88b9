/*
 * Serializable record of a multi-member count, its denominator, share and truncation flag.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NodeFamilyLayout(
    val multiMemberCount: Int,
    val denominator: Int,
    val share: Double,
    val truncated: Boolean,
)
