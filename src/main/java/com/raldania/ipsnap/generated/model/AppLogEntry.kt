/*
 * Models one application log record as kotlinx-serializable data: a required message, optional
 * build and OS details, free-form JSON context, and a severity drawn from the nested enum.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Input may leave out any field that has a default, and the default fills it in (severity becomes
 * error).
 */
@Serializable
public data class AppLogEntry(
    public val message: String,
    public val level: Level? = Level.error,
    public val stack: String? = null,
    public val platform: String? = null,
    public val appVersion: String? = null,
    public val buildNumber: String? = null,
    public val osVersion: String? = null,
    @Contextual
    public val context: JsonElement? = null,
) {
    /**
     * JSON uses each constant's Kotlin name, not `value`; here the two match.
     */
    @Serializable
    public enum class Level(
        public val `value`: String,
    ) {
        fatal("fatal"),
        error("error"),
        warning("warning"),
        info("info"),
        ;
    }
}
