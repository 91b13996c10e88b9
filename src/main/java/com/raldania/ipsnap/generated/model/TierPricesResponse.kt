/*
 * Wraps tier prices; inviteCodeEnabled becomes null when absent from input.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class TierPricesResponse(
    val items: List<TierPrice>,
    val inviteCodeEnabled: Boolean? = null,
)
