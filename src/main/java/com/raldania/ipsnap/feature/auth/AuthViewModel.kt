package com.raldania.ipsnap.feature.auth

// mainland mobile number: 11 digits starting with 1[3-9]
internal val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")
