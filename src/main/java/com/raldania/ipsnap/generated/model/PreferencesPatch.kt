package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/** Notification preferences keyed by name; the map serializer may be supplied contextually. */
@Serializable
data class PreferencesPatch(
  @Contextual
  val notifications: Map<String, NotificationPrefItem>,
)
