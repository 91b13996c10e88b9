/*
 * Groups the entity, domain and patent slot records; all three keys must be present when decoding,
 * since none has a default.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchSlots(
    @kotlinx.serialization.SerialName("entity") val entity: WatchSlotsEntity,
    @kotlinx.serialization.SerialName("domain") val domain: WatchSlotsDomain,
    @kotlinx.serialization.SerialName("patent") val patent: WatchSlotsPatent,
)
