package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 과금 분류. none = 과금 없음.
 *
 * OpenAPI: AiToolMeterCategory
 */
@Serializable
enum class AiToolMeterCategory (val value: String) {
    /**
     * Keep each SerialName equal to its value so that JSON output and encode() produce the same
     * string.
     */
    @SerialName(value = "none") none("none"),
    @SerialName(value = "search") search("search"),
    @SerialName(value = "analysis") analysis("analysis"),
    @SerialName(value = "detail") detail("detail"),
    @SerialName(value = "subscription") subscription("subscription"),
    @SerialName(value = "assets") assets("assets");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual value defined in the API spec file.
     *
     * This solves a problem when the variable name and its value are different, and ensures that
     * the client sends the correct enum values to the server always.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: Any?): String? = if (data is AiToolMeterCategory) "$data" else null

        /**
         * Returns a valid [AiToolMeterCategory] for [data], null otherwise.
         */
        fun decode(data: Any?): AiToolMeterCategory? = data?.let {
          // lowercase() ignores the device locale, so "SEARCH" always decodes to search.
          val normalizedEnumValue = "$it".lowercase()
          // An enum entry matches itself directly. Any other input matches by its string form,
          // ignoring case. Unknown input returns null.
          values().firstOrNull { value ->
            it == value || normalizedEnumValue == "$value".lowercase()
          }
        }
    }
}
