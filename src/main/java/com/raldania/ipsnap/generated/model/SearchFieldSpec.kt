/*
 * Describes one searchable field as a serializable record with a key, a numeric domain, a label,
 * an optional hint and a Kind drawn from five fixed wire names.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchFieldSpec (

    val key: String,

    val domain: Int,

    val label: String,

    val kind: SearchFieldSpec.Kind,

    val hint: String?
) {
    /**
    * Values: text,exact,intRange,dateRange,flag
    */
    @Serializable
    enum class Kind(val value: kotlin.String) {
        /**
         * Each constant's SerialName equals its value string, so JSON carries exactly these names.
         */
        @SerialName(value = "text") text("text"),
        @SerialName(value = "exact") exact("exact"),
        @SerialName(value = "intRange") intRange("intRange"),
        @SerialName(value = "dateRange") dateRange("dateRange"),
        @SerialName(value = "flag") flag("flag");

    }
}
