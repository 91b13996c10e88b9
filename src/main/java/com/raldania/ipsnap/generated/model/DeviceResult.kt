/*
 * Serializable response model that reports only whether a device operation succeeded.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceResult (
    val success: Boolean,
)
