/*
 * Describes a report request, serialized as a JSON object whose "type" field names the kind of
 * report and whose "target" field is a free-form string.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportGenerateRequest (

    @SerialName(value = "type")
    val type: Type,

    @SerialName(value = "target")
    val target: kotlin.String

) {

    /**
     * Values: entity,patent
     */

    @Serializable
    enum class Type(val value: kotlin.String) {

        /**
         * The SerialName and the value string are kept equal, so JSON output and the value
         * property give the same name.
         */
        @SerialName(value = "entity")
        entity("entity"),

        @SerialName(value = "patent")
        patent("patent");
    }

}
