/*
 * Maps a two-value level to and from its string form, both during serialization and through loose
 * companion helpers.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: 'P0','P1'
 */
@Serializable
@OptIn(kotlin.ExperimentalStdlibApi::class, kotlin.time.ExperimentalTime::class)
enum class TodoLevel(val value: String) {
    @SerialName(value = "P0")
    P0("P0"),
    @SerialName(value = "P1")
    P1("P1");

    override fun toString(): kotlin.String = value

    companion object {
        fun encode(value: Any?): kotlin.String? = if (value is TodoLevel) "$value" else null

        fun decode(value: Any?): TodoLevel? {
            if (value == null) return null
            val stringValue = value.toString().lowercase()
            // The string match ignores case, so "p1" decodes to P1; input that matches no entry
            // gives null.
            return TodoLevel.entries.find { it == value || it.toString().lowercase() == stringValue }
        }
    }
}
