package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** A single legal event. */
@Serializable
data class LegalEvent(
    /** Event date. */
    val eventDate: String?,
    /** Event type code. */
    val eventType: String?,
    /** Event code. */
    val eventCode: String?,
    /** Event detail. */
    val eventDetail: String?,
    /** True when this event is the latest one. */
    val isLatest: Boolean,
    /** Date of rejection. */
    val rejectionDate: String?,
    /** Date of withdrawal. */
    val withdrawalDate: String?,
    /** Date of declassification. */
    val declassificationDate: String?,
    /** Extended period; optional in the serialized form. */
    val extendedPeriod: String? = null
)
