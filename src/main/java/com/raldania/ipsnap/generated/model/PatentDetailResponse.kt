/*
 * Serializable patent detail reply: a status, the result items, and an optional deep section that
 * decodes to null when absent.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatentDetailResponse(
    val status: Status,
    val results: List<PatentDetailItem>,
    val deep: PatentDeepZone? = null,
) {
    /**
     * SerialName pins each constant's JSON string, so it does not depend on the Kotlin name.
     */
    @Serializable
    enum class Status(val value: String) {
        @SerialName("success")
        success("success"),

        @SerialName("empty")
        empty("empty"),
    }
}
