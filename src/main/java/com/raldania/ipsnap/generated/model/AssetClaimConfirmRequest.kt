/*
 * Request body that confirms a list of asset claim items under one shared claim basis.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssetClaimConfirmRequest(
    @Contextual
    @SerialName("basis")
    val basis: ClaimBasis,
    @SerialName("items")
    val items: List<AssetClaimItem>,
)
