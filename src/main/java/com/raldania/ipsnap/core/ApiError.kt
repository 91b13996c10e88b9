/*
 * Turns a failed HTTP response's status and body into an ApiError exception, reading the server's
 * JSON error envelope when there is one. from() returns early for a blank body. Otherwise it
 * decodes the body into the private ErrorEnvelope and ErrorBody types, copying the code, the
 * message and the period and max quota fields from details. Any decode failure gives an
 * internal_error. The boolean checks let callers branch on the code.
 */
package com.raldania.ipsnap.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * A failure surfaced from an API call. [code] mirrors the server's error envelope
 * ({error:{code,message,details}}) so callers branch on structured outcomes.
 */
class ApiError(
    val code: String,
    override val message: String,
    val httpStatus: Int,
    /** Quota details from the error body: the bucket period and its max. */
    val quotaPeriod: String? = null,
    val quotaMax: Int? = null,
) : Exception(message) {
    val isNotEntitled: Boolean get() = code == "not_entitled"
    val isRateLimited: Boolean get() = code == "rate_limited"
    val isClaimCap: Boolean get() = code == "claim_cap"
    /**
     * This is the only check that also looks at httpStatus, so any 401 counts as unauthorized
     * whatever the code is.
     */
    val isUnauthorized: Boolean get() = httpStatus == 401 || code == "unauthorized"
    val isUpstream: Boolean get() = code.startsWith("upstream_") || code == "upstream_error"

    // Callers use both forms, `err.isNotEntitled` and `err.isNotEntitled()`.
    @JvmName("isNotEntitledCall") fun isNotEntitled(): Boolean = isNotEntitled
    @JvmName("isRateLimitedCall") fun isRateLimited(): Boolean = isRateLimited
    @JvmName("isClaimCapCall") fun isClaimCap(): Boolean = isClaimCap
    @JvmName("isUnauthorizedCall") fun isUnauthorized(): Boolean = isUnauthorized
    @JvmName("isUpstreamCall") fun isUpstream(): Boolean = isUpstream

    companion object {
        /**
         * ignoreUnknownKeys lets extra envelope fields through, and isLenient accepts relaxed JSON
         * syntax.
         */
        private val json = Json { ignoreUnknownKeys = true; isLenient = true }

        fun from(httpStatus: Int, bodyText: String?): ApiError {
            // The fallback is the raw body text, or "HTTP 503" for status 503 with a null or blank
            // body. It is used whenever the envelope has no message.
            val fallback = bodyText?.takeIf { it.isNotBlank() } ?: "HTTP $httpStatus"
            if (bodyText.isNullOrBlank()) {
                return ApiError(code = "internal_error", message = fallback, httpStatus = httpStatus)
            }
            return try {
                // For example,
                // {"error":{"code":"rate_limited","details":{"period":"day","max":20}}} gives code
                // rate_limited, the whole body as the message, quotaPeriod "day" and quotaMax 20.
                // Details that are not an object leave both quota fields null.
                val env = json.decodeFromString<ErrorEnvelope>(bodyText)
                ApiError(
                    code = env.error?.code ?: "internal_error",
                    message = env.error?.message ?: fallback,
                    httpStatus = httpStatus,
                    quotaPeriod = (env.error?.details as? JsonObject)?.get("period")
                        ?.let { (it as? JsonPrimitive)?.contentOrNull },
                    quotaMax = (env.error?.details as? JsonObject)?.get("max")
                        ?.let { (it as? JsonPrimitive)?.intOrNull },
                )
            } catch (e: Exception) {
                // A body that is not valid JSON, such as an HTML page, keeps its text as the
                // message under internal_error.
                ApiError(code = "internal_error", message = fallback, httpStatus = httpStatus)
            }
        }
    }

    /**
     * The null default lets a body without an error key decode anyway, which yields internal_error
     * with the fallback message.
     */
    @Serializable
    private data class ErrorEnvelope(val error: ErrorBody? = null)

    @Serializable
    private data class ErrorBody(
        val code: String? = null,
        val message: String? = null,
        val details: JsonElement? = null,
    )
}
