/*
 * Immutable serializable value pairing a string code with a text label, compared by both fields.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class CodeLabel(val code: String, val label: String)
