/*
 * Decodes a body whose required items key holds the NewsBrief list.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NewsBriefsResponse(
    val items: List<NewsBrief>,
)
