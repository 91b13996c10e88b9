/*
 * Describes one status group: a key, a display label and its code strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is absent.
 */
@Serializable

data class DictionariesResponseLegalStatusStatusGroupsInner (

    @SerialName(value = "key")
    val key: String,

    @SerialName(value = "label")
    val label: String,

    @SerialName(value = "codes")
    val codes: List<String>

)
