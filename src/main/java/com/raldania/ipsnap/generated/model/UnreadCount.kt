/*
 * Decodes a body whose required unreadCount key holds the count.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class UnreadCount(
    val unreadCount: Int,
)
