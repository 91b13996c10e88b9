/*
 * Pairs a signedUrl string with an integer expiresIn, serializable by kotlinx.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportDownloadUrl(
    val signedUrl: String,
    val expiresIn: Int
)
