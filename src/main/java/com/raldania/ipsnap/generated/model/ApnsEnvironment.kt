/*
 * Serializable enum of APNs environments whose toString returns the stored value, which the
 * companion encodes and decodes.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
enum class ApnsEnvironment(val value: String) {
    sandbox("sandbox"),
    production("production");

    override fun toString() = value

    companion object {
        fun encode(data: Any?): String? {
            return (data as? ApnsEnvironment)?.toString()
        }

        fun decode(data: Any?): ApnsEnvironment? {
            if (data != null) {
                val lowerCaseData = data.toString().lowercase()
                for (value in values()) {
                    // Accepts the constant itself or case-insensitive text, so "Production"
                    // decodes to production; anything else returns null.
                    if (data == value || lowerCaseData == value.toString().lowercase())
                        return value
                }
            }
            return null
        }
    }
}
