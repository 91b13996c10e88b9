package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

// Phone-OTP verify request; type defaults to "sms".
@Serializable
data class VerifyRequest(val phone: String, val token: String, val type: String = "sms")
