/*
 * Holds the integer read from the JSON key "inserted", decoded through kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppLogsResult(@SerialName("inserted") val inserted: Int)
