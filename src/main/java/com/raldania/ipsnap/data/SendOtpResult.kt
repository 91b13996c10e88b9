package com.raldania.ipsnap.data

/** How OTP was delivered or that the number changed. */
enum class SendOtpResult {
    SMS,
    PHONE_CHANGE,
}
