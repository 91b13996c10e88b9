/*
 * Serializable digest record: entity name, week and headline as strings, plus a read flag.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyDigestAvailable(
    val entityName: String,
    val week: String,
    val headline: String,
    val read: Boolean
)
