/*
 * Groups seven nullable Double values under category names for kotlinx.serialization; callers must
 * handle any of them being null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class FieldHeat(
    val award: Double?,
    val assignment: Double?,
    val reexamination: Double?,
    val license: Double?,
    val pledge: Double?,
    val customsRecordation: Double?,
    val technology: Double?,
)
