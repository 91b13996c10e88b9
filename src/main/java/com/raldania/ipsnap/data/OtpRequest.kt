/*
 * Serializable payload pairing a phone number with a create_user flag, true by default.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OtpRequest(
    val phone: String,
    @SerialName("create_user") val createUser: Boolean = true,
)
