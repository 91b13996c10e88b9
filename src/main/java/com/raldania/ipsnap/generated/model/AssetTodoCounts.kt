/*
 * Serializable record of three integer counts; kotlinx decoding fails if any field is missing.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class AssetTodoCounts(
    val p0: Int,
    val p1: Int,
    val overdue: Int,
)
