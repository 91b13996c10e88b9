/*
 * Holds one taxonomy's metadata for kotlinx.serialization: an id from the Id constants, a label, a
 * maximum level and a node count.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaxIndexMetaTaxonomiesInner(
    val id: Id,
    val label: String,
    val maxLevel: Int,
    val nodeCount: Int
) {

    /**
     * Decoding an id string outside these five constants fails.
     */
    @Serializable
    enum class Id(val value: String) {
        @SerialName(value = "ipc") ipc("ipc"),
        @SerialName(value = "cpc") cpc("cpc"),
        @SerialName(value = "strnew") strnew("strnew"),
        @SerialName(value = "nec") nec("nec"),
        @SerialName(value = "geo") geo("geo")
    }
}
