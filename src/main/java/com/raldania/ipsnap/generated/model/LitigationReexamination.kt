/*
 * Kotlinx-serializable record holding total and overturned values plus a nullable overturn rate.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class LitigationReexamination(
    val total: Double,
    val overturned: Double,
    val overturnRate: Double?,
)
