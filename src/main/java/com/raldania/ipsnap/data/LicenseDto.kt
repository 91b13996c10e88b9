/*
 * Serializable license record; all four string fields default to null when absent.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class LicenseDto(
    val licensor: String? = null,
    val licensee: String? = null,
    val licenseType: String? = null,
    val recordedDate: String? = null,
)
