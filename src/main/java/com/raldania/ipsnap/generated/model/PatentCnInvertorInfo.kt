/*
 * Holds a name plus nationality and address fields as a serializable value type whose fields may
 * all be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * The fields are nullable but have no defaults, so by default a decoder still requires each key to
 * be present, even when its value is null.
 */
@Serializable
data class PatentCnInvertorInfo(
    val name: String?,
    val country: String?, // 国籍
    val province: String?, //省份
    val city: String?, //城市
    val county: String?, //区县
    val street: String?, //街道
    val address: String?
)
