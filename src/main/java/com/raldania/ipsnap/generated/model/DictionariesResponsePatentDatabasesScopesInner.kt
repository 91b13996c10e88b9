/*
 * Models one scope of a dictionaries response: a key, a name and two lists of database strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding requires every field to be present.
 */
@Serializable
data class DictionariesResponsePatentDatabasesScopesInner(

    @SerialName(value = "key") val key: String,

    @SerialName(value = "name") val name: String,

    @SerialName(value = "databases") val databases: List<String>,

    @SerialName(value = "techDatabases") val techDatabases: List<String>,

    )
