/*
 * Kotlinx-serializable integer span, recorded as a start and a length.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class HighlightRange(
    val start: Int,
    val length: Int
)
