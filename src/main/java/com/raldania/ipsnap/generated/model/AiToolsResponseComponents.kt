package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Schema bodies stay raw JSON elements, so any schema shape decodes.
 */
@Serializable
data class AiToolsResponseComponents(
    /** Map of schema names to schema definitions. */
    @SerialName("schemas")
    val schemas: Map<String, Map<String, JsonElement>>,
)
