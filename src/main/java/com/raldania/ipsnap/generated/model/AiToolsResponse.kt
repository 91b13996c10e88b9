/*
 * Models a versioned list of tool descriptors with optional shared schema components.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no components field, it decodes to null.
 */
@Serializable
data class AiToolsResponse(
    @SerialName("version")
    val version: String,
    @SerialName("tools")
    val tools: List<AiToolDescriptor>,
    @SerialName("components")
    val components: AiToolsResponseComponents? = null,
)
