/*
 * Serializable metadata block of a volumes response; `note` is the only nullable field.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class IpcVolumesResponseMeta(
    val asOf: String,
    val dbs: String,
    val scope: String,
    val dbScope: String,
    val note: String?,
)
