/*
 * Enumerates four provider identifiers, each with a string value that toString returns; the
 * companion converts constants to strings and back, giving null otherwise.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
enum class DeviceProvider(val value: String) {

    apns("apns"),

    fcm("fcm"),

    hms("hms"),

    wechat("wechat");

    override fun toString() = value

    companion object {
        fun encode(data: Any?): String? {
            return when (data) {
                is DeviceProvider -> data.toString()
                else -> null
            }
        }

        fun decode(data: Any?): DeviceProvider? {
            return data?.let {
                // Decoding matches the constant itself or its value ignoring case, so "FCM" yields
                // fcm; null or unmatched input yields null.
                val normalizedData = data.toString().lowercase()
                values().firstOrNull { value ->
                    it == value || normalizedData == value.toString().lowercase()
                }
            }
        }
    }

}
