/*
 * Serializable record of one taxonomy node, holding its code, name, aliases, level and path, plus
 * an optional count that is null when the input omits it.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaxNode(
    val taxonomy: Taxonomy,
    val code: String,
    val name: String,
    val aliases: List<String>,
    val level: Int,
    val path: List<String>,
    val count: Int? = null
) {
    /**
     * Each constant is serialized under its SerialName, which matches its value string, so the
     * taxonomy field in the input must be one of these five lowercase names.
     */
    @Serializable
    enum class Taxonomy(val value: String) {
        @SerialName(value = "ipc") ipc("ipc"),
        @SerialName(value = "cpc") cpc("cpc"),
        @SerialName(value = "strnew") strnew("strnew"),
        @SerialName(value = "nec") nec("nec"),
        @SerialName(value = "geo") geo("geo");
    }
}
