/*
 * Serializable enum of three theme views whose string form is its lowercase value, with companion
 * helpers converting to and from that string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
enum class NodeThemeView(val value: String) {
    overview("overview"),
    claims("claims"),
    background("background");

    override fun toString(): String = value

    companion object {

        /**
         * Returns null for anything that is not a NodeThemeView.
         */
        fun encode(data: Any?): String? {
            if (data !is NodeThemeView) return null
            return data.toString()
        }

        fun decode(data: Any?): NodeThemeView? {
            val str = data?.toString()?.lowercase() ?: return null
            for (value in values()) {
                if (data == value) {
                    return value
                }
                // Case-insensitive comparison, so "Claims" decodes to claims, while unmatched text
                // falls through to null.
                if (str == value.toString().lowercase()) {
                    return value
                }
            }
            return null
        }

    }

}
