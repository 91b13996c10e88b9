/*
 * Pairs a meta block with four CpcNode lists.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs every one present.
 */
@Serializable
data class CpcVolumesResponse(
    val meta: CpcVolumesResponseMeta,
    val sections: List<CpcNode>,
    val classes: List<CpcNode>,
    val subclasses: List<CpcNode>,
    val indexing: List<CpcNode>,
)
