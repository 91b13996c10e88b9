/*
 * Holds optional Int min and max bounds, each null when omitted from the serialized input.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class CitationFiltersCited(
    val min: Int? = null,
    val max: Int? = null,
)
