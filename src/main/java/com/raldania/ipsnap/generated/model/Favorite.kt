/*
 * Holds one saved patent record as an immutable serializable value, with identifying strings,
 * optional descriptive and status fields, and three optional classification values.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class Favorite(
    val id: String,
    val patentAn: String,
    val pid: String,
    val title: String?,
    val patentType: String?,
    val legalStatus: String?,
    val filedDate: String?,
    val note: String?,
    val createdAt: String,
    val ipcMain: String?,
    val statusCode: String?,
    val applicant: String?,
    val inventorSeq: Int?,
    val estimatedMaturityDate: String? = null,
    val patentee: String? = null,
    @Contextual val stance: Stance? = null,
    @Contextual val claimBasis: ClaimBasis? = null,
    @Contextual val alertLevel: AlertLevel? = null,
)
