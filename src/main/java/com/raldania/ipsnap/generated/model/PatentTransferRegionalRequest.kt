package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request payload for patent transfer regional endpoint
 */
@Serializable
public data class PatentTransferRegionalRequest(
    val number: String,
    val numberType: NumberType? = NumberType.pn,
    val areacode: String? = null,
) {
    /**
     * Kind of the given patent number
     *
     * Values: pn,an
     */
    @Serializable
    public enum class NumberType(public val value: String) {
        /**
         * SerialName fixes the JSON text, so renaming a constant keeps its wire form; value should
         * match it.
         */
        @SerialName(value = "pn") pn("pn"),
        @SerialName(value = "an") an("an"),
    }
}
