/*
 * Serializable model holding a single boolean success flag.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DeleteUserResponse (

    val success: Boolean

)
