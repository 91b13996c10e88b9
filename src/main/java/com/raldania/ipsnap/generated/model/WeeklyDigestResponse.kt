/*
 * Holds one weekly digest, its four pages, available entries and metadata, as a
 * kotlinx-serializable data class.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every field present; issue alone may be null.
 */
@Serializable
data class WeeklyDigestResponse(
    val entityName: String,
    val week: String,
    val issue: Int?,
    val headline: String,
    val read: Boolean,
    val notificationId: String,
    val page1: WeeklyDigestPage1,
    val page2: WeeklyDigestPage2,
    val page3: WeeklyDigestPage3,
    val page4: WeeklyDigestPage4,
    val available: List<WeeklyDigestAvailable>,
    val meta: WeeklyDigestMeta,
)
