/*
 * Serializable notification record where only entityName may be null and payload nests a
 * NotificationPayload.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class Notification (
    val id: String,
    val type: String,
    val entityName: String?,
    val title: String,
    val body: String,
    val payload: NotificationPayload,
    val read: Boolean,
    val createdAt: String
)
