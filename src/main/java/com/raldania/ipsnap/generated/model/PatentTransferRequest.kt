/*
 * Serializable request body in which pn is required, while otype and ap may be left out and then
 * decode as null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatentTransferRequest(
    val pn: String,
    val otype: Otype? = null,
    val ap: String? = null,
) {
    @Serializable
    enum class Otype(val value: String) {
        @SerialName("UC") UC("UC"),
        @SerialName("IME") IME("IME");
    }
}
