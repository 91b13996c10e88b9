/*
 * Serializable legal event; date and type default to null when missing.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class LegalEventDto(
    val eventDate: String? = null,
    val eventType: String? = null,
)
