package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Full-text filter: the query and the text part it searches.
 */
@Serializable
data class FulltextFilter(
    val query: String,
    val scope: Scope,
) {
    /** `abstract` is a Kotlin keyword, hence the trailing underscore; the wire value has none. */
    @Serializable
    enum class Scope(val value: String) {
        @SerialName("abstract") abstract_("abstract"),
        @SerialName("claims") claims("claims"),
        @SerialName("description") description("description");

        override fun toString(): String = value
    }
}
