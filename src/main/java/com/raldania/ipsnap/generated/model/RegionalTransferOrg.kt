/*
 * Immutable record of a name, a region and a relevance score, which kotlinx.serialization can
 * encode and decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class RegionalTransferOrg(
    val name: String,
    val region: String,
    val relevance: Double
)
