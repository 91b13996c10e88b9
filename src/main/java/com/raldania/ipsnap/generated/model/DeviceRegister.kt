/*
 * Data model for registering a device token through kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Provider and environment use contextual serializers and default to apns and production if not
 * given.
 */
@Serializable
data class DeviceRegister (
    val token: String,
    @Contextual val provider: DeviceProvider? = DeviceProvider.apns,
    @Contextual val environment: ApnsEnvironment? = ApnsEnvironment.production,
)
