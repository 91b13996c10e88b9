/*
 * Models one sort option of a dictionaries response as a value, a label and a group.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three fields are required when decoding, since none has a default.
 */
@Serializable
data class DictionariesResponsePatentSortOptionsInner(

    @SerialName(value = "value") val value: String,

    @SerialName(value = "label") val label: String,

    @SerialName(value = "group") val group: String,

    )
