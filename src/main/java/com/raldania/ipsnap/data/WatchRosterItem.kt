package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

// One watch roster entry: a named target for one dimension, with an optional
// expiry plus target and notify settings that fall back to their defaults.
@Serializable
data class WatchRosterItem(
    val id: String,
    val name: String,
    val dimension: String,
    val exp: String? = null,
    val target: WatchRosterTarget = WatchRosterTarget(),
    val notify: WatchRosterNotify = WatchRosterNotify()
)
