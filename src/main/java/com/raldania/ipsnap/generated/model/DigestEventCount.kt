/*
 * Holds a verb, a label and their integer count; kotlinx.serialization generates its serializer.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DigestEventCount(
    val verb: String,
    val label: String,
    val count: Int,
)
