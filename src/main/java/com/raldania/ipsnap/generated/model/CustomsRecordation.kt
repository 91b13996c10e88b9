/*
 * Serializable customs recordation record: number, validity dates, status and approval opinion,
 * each possibly null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomsRecordation(
    val recordNumber: String?,
    val startDate: String?,
    val endDate: String?,
    val status: String?,
    val approvalOpinion: String?
)
