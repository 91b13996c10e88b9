/*
 * Holds one report record for kotlinx serialization; targetId, fileName, fileSize and updatedAt
 * accept null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class Report(
    val id: String,
    val type: String,
    val targetId: String?,
    val fileName: String?,
    val status: String,
    val fileSize: Double?,
    val createdAt: String,
    val updatedAt: String?
)
