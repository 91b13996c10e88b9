package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * @param code CPC classificatiecode
 */
@Serializable

data class CpcNode (

    val code: kotlin.String,

    val count: kotlin.Int,

    val name: kotlin.String,

    val zh: kotlin.Boolean

)
