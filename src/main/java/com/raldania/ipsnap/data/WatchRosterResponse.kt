/*
 * Holds a decoded watch roster response of items plus optional slots.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.WatchSlots
import kotlinx.serialization.Serializable

/**
 * Absent fields take their defaults when decoded: items become empty, slots null.
 */
@Serializable
data class WatchRosterResponse(
    val items: List<WatchRosterItem> = emptyList(),
    val slots: WatchSlots? = null,
)
