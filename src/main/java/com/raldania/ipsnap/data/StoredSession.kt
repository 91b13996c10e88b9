/*
 * Holds access and refresh tokens with an expiry; isAnonymous defaults to false.
 */
package com.raldania.ipsnap.data

data class StoredSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val isAnonymous: Boolean = false,
)
