package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** One verb's delivery switches; a null switch is left unchanged / unset. */
@Serializable
data class NotificationPrefItem(
    val push: Boolean? = null,
    val inbox: Boolean? = null,
)
