/*
 * Holds a suggestion response for kotlinx serialization: a status, the suggestion items, two
 * boolean flags and an optional scope note.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 联想响应。
 * - status：success 或 empty；
 * - items：联想项列表；
 * - scopeNote：可空。
 */
@Serializable
data class PatentSuggestResponse(
    val status: Status,
    val items: List<PatentSuggestion>,
    val truncated: Boolean,
    val unavailable: Boolean,
    val scopeNote: String?,
) {
    /**
     * Each constant's SerialName matches its value field, so the JSON string and the value
     * property always agree.
     */
    @Serializable
    enum class Status(val value: String) {
        @SerialName(value = "success") success("success"),
        @SerialName(value = "empty") empty("empty"),
    }
}
