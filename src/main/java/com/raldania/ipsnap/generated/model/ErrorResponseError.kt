/*
 * Models an error as a code and a message, with optional arbitrary JSON details that default to
 * null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ErrorResponseError(
    val code: String,
    val message: String,
    @Contextual val details: JsonElement? = null,
)
