/*
 * Defines three serializable reason constants whose JSON names equal their string values, with
 * companion helpers that convert between constants and those strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class InternationalDropReason(val value: kotlin.String) {
    @SerialName(value = "foreign_scope")
    foreign_scope("foreign_scope"),
    @SerialName(value = "no_volume")
    no_volume("no_volume"),
    @SerialName(value = "no_expansion")
    no_expansion("no_expansion");

    override fun toString(): kotlin.String {
        return value
    }

    companion object {
        /**
         * Returns the string value only for a constant of this enum; any other input, including
         * null, gives null.
         */
        fun encode(data: Any?): kotlin.String? {
            if (data is InternationalDropReason) {
                return data.toString()
            }
            return null
        }
        fun decode(data: Any?): InternationalDropReason? {
            if (data != null) {
                val normalized = data.toString().lowercase()
                // Compares lowercased text, so "NO_VOLUME" decodes to no_volume; unmatched input
                // returns null.
                return values().firstOrNull { it == data || it.toString().lowercase() == normalized }
            }
            return null
        }
    }
}
