/*
 * Serializable patent export request whose single field is the pid string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PatentExportRequest(
    val pid: String,
)
