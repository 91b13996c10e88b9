package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Assignment (transfer) record; every field defaults to null. Dates stay unparsed strings.
 */
@Serializable
data class AssignmentDto(
    val assignor: String? = null,
    val assignee: String? = null,
    val assignmentType: String? = null,
    val recordedDate: String? = null,
    val announcementDate: String? = null,
)
