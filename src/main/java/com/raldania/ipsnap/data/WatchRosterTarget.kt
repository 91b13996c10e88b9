package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Serializable entry of a watch roster. Every field is optional and
 * defaults to null.
 */
@Serializable
data class WatchRosterTarget(
    val name: String? = null,
    val usccode: String? = null,
    val taxonomy: String? = null,
    val code: String? = null,
    val pid: String? = null,
    val patentAn: String? = null,
    val title: String? = null,
    val statusCode: String? = null,
)
