package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * One page of notifications plus the server's total unread count.
 */
@Serializable
data class NotificationsResponse(
    val items: List<Notification>,
    val unreadCount: Int,
)
