/*
 * Serializable banner record tagged with a render type; the title and URLs are nullable, and
 * payload may be omitted, defaulting to null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HomeBanner(
    val id: String,
    val renderType: RenderType,
    val title: String?,
    val imageUrl: String?,
    val targetUrl: String?,
    val payload: NativeCardPayload? = null
) {
    @Serializable
    enum class RenderType(val value: String) {
        /**
         * SerialName fixes each constant's wire text, which matches its value string.
         */
        @SerialName(value = "IMAGE") IMAGE("IMAGE"),
        @SerialName(value = "NATIVE_CARD") NATIVE_CARD("NATIVE_CARD")
    }
}
