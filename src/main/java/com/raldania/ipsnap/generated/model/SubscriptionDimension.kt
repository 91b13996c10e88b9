/*
 * Three subscription dimensions serialized by SerialName; toString gives the wire value, so tech
 * interpolates into strings as tech.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 订阅维度，与订阅请求的 dimension 取值一致。 */
@Serializable
enum class SubscriptionDimension(val value: String) {
    @SerialName("entity") entity("entity"),
    @SerialName("patent") patent("patent"),
    @SerialName("tech") tech("tech");

    override fun toString(): String = value
}
