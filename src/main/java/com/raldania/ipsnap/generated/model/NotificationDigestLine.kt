/*
 * Holds one serializable digest entry, made of a kind category plus label and text strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationDigestLine(
    val kind: Kind,
    val label: String,
    val text: String,
) {
    /**
     * Each constant serializes as its SerialName, which is the same string as its value field.
     */
    @Serializable
    enum class Kind(val value: String) {
        @SerialName("theme") theme("theme"),
        @SerialName("team") team("team"),
        @SerialName("ops") ops("ops"),
        @SerialName("legal") legal("legal"),
        @SerialName("international") international("international");
    }
}
