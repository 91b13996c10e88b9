/*
 * Serializable group pairing a label with a list of match strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class LprsDisplayGroup(
    public val label: String,
    public val match: List<String>,
)
