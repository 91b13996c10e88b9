package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/** Notify subtree — `alerts` / `digest`, both optional. */
@Serializable
data class WatchRosterNotify(
    val alerts: String? = null,
    val digest: Boolean? = null,
)
