package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * @param usccode 统一社会信用代码
 */
@Serializable
data class EntityTarget(
    val name: String,
    /* 统一社会信用代码 */
    val usccode: String? = null
)
