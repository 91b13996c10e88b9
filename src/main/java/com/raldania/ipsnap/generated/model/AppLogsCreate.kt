/*
 * Defines the JSON body for creating an app log entry, in which only message is required and level
 * is error unless set otherwise.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Context can hold any JSON structure, and its serializer is looked up through the contextual
 * serializer mechanism.
 */
@Serializable
public data class AppLogsCreate(
    @SerialName("message") public val message: String,
    @SerialName("level") public val level: Level? = Level.error,
    @SerialName("stack") public val stack: String? = null,
    @SerialName("platform") public val platform: String? = null,
    @SerialName("appVersion") public val appVersion: String? = null,
    @SerialName("buildNumber") public val buildNumber: String? = null,
    @SerialName("osVersion") public val osVersion: String? = null,
    @SerialName("context") public val context: @Contextual JsonElement? = null,
) {
    /**
     * Each constant's SerialName equals its value string, so the JSON and value both carry the
     * same lowercase text, for example "warning".
     */
    @Serializable
    public enum class Level(public val value: String) {
        @SerialName("fatal") fatal("fatal"),
        @SerialName("error") error("error"),
        @SerialName("warning") warning("warning"),
        @SerialName("info") info("info");
    }
}
