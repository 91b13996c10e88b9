package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Marks one notification read; a null id (left out of the body) marks all of them.
 */
@Serializable
data class NotificationMarkRead(
    val id: String? = null,
)
