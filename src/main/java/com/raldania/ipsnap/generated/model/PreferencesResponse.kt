/*
 * Carries notification preferences keyed by string; the map's serializer must come from the
 * runtime contextual module.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PreferencesResponse(
    @Contextual
    val notifications: Map<String, NotificationPrefItem>
)
