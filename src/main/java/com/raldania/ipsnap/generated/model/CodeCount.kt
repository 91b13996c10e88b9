/*
 * Immutable serializable value pairing a string code with an integer count, compared by both
 * fields.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class CodeCount(val code: String, val count: Int)
