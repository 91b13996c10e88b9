package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Stance (val value: String) {
    /**
     * Each serial name equals the value, so the JSON text and toString() always match.
     */
    @SerialName(value = "mine")
    mine("mine"),

    @SerialName(value = "watched")
    watched("watched");

    /**
     * Returns the raw (serializable) value.
     */
    override fun toString(): String = value

    /**
     * decode accepts a Stance itself or any value whose text matches a value ignoring case, so
     * "MINE" gives mine. Anything else, null included, yields null.
     */
    companion object {
        /**
         * Serializes the given [data] into a raw value, or `null` if it is not a [Stance].
         */
        fun encode(data: Any?): String? = (data as? Stance)?.value

        /**
         * Deserializes the given [data] into an instance of [Stance].
         *
         * @return An instance of [Stance] if the given [data] could be deserialized, `null` otherwise.
         */
        fun decode(data: Any?): Stance? = Stance.values().firstOrNull { data == it || data?.toString()?.lowercase() == it.toString().lowercase() }
    }
}
