/*
 * Serializable record pairing a theme word with its Double share.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NodeTheme (
    val word: String,
    val share: Double
)
