/*
 * Serializable error body; its error field has no default, so decoding needs an ErrorResponseError
 * present.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val error: ErrorResponseError
)
