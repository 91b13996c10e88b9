package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

/**
 * Award entry; every field is optional.
 */
@Serializable
data class AwardDto(
    val name: String? = null,
    val level: String? = null,
    val time: String? = null,
    val grade: String? = null,
)
