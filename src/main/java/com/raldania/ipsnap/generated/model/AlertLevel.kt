/*
 * Maps the four alert levels to and from their wire strings. Each constant's toString returns that
 * same string, and decode uses this to match text without regard to case.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AlertLevel(val value: String) {

    @SerialName("off") off("off"),
    @SerialName("new_patent") new_patent("new_patent"),
    @SerialName("change") change("change"),
    @SerialName("all") all("all");

    /**
     * decode compares input against this value, so it must stay equal to the serial name.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Returns the wire string for an AlertLevel constant, or null for any other value,
         * including plain strings.
         */
        fun encode(data: Any?): String? {
            return when(data) {
                AlertLevel.off -> "off"
                AlertLevel.new_patent -> "new_patent"
                AlertLevel.change -> "change"
                AlertLevel.all -> "all"
                else -> null
            }
        }

        /**
         * Accepts an AlertLevel or any value whose toString matches a level's string ignoring
         * case. For example, "New_Patent" gives new_patent, and input with no match gives null.
         */
        fun decode(data: Any?): AlertLevel? {
            if (data == null) { return null }
            val normalized = data.toString().lowercase()

            return when {
                data == AlertLevel.off -> AlertLevel.off
                normalized == AlertLevel.off.toString().lowercase() -> AlertLevel.off
                data == AlertLevel.new_patent -> AlertLevel.new_patent
                normalized == AlertLevel.new_patent.toString().lowercase() -> AlertLevel.new_patent
                data == AlertLevel.change -> AlertLevel.change
                normalized == AlertLevel.change.toString().lowercase() -> AlertLevel.change
                data == AlertLevel.all -> AlertLevel.all
                normalized == AlertLevel.all.toString().lowercase() -> AlertLevel.all
                else -> null
            }
        }
    }
}
