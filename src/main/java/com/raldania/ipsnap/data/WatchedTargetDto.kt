/*
 * Serializable target of a subscription, whose pid decodes as null when absent.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class WatchedTargetDto(
    val pid: String? = null,
)
