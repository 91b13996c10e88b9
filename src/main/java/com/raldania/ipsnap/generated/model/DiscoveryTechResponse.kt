/*
 * Serializable response model pairing a chosen view and drill level with an optional parent, a
 * list of TechNode items and DiscoveryMeta.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscoveryTechResponse(
    val view: View,
    /** Drill depth. */
    val level: Int,
    /** Parent for drill-down, if any. */
    val parent: String?,
    val items: List<TechNode>,
    val meta: DiscoveryMeta,
) {
    /**
     * Each constant's value string matches its SerialName, so the JSON text and the value property
     * are the same string.
     */
    @Serializable
    enum class View(val value: String) {
        @SerialName("ipc") ipc("ipc"),
        @SerialName("y02") y02("y02"),
        @SerialName("strnew") strnew("strnew"),
    }
}
