/*
 * Carries one patent's identifiers and optional details as a serializable value.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only pid and patentAn are required; other fields default to null when absent.
 */
@Serializable
data class PatentTarget(
    val pid: String,
    val patentAn: String,
    val title: String? = null,
    val applicant: String? = null,
    val statusCode: String? = null,
    val estimatedMaturityDate: String? = null,
)
