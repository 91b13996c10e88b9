/*
 * Holds one compared dimension as a kotlinx.serialization data class, where raw and score may be
 * null and the nested Key enum fixes which dimension strings can appear.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One compared dimension: a keyed, labelled raw value with an optional score.
 *
 */
@Serializable
public data class CompareDimension (

    val key: CompareDimension.Key,

    val label: kotlin.String,

    val raw: kotlin.Double? ,

    val score: kotlin.Double? ,

    val basis: kotlin.String

) {

    /**
     *
     * Values: impact,scope,global,operation,stability,runway
     */
    @Serializable
    public enum class Key(public val value: kotlin.String){

        @SerialName(value = "impact")
        impact("impact"),

        @SerialName(value = "scope")
        scope("scope"),

        @SerialName(value = "global")
        global("global"),

        @SerialName(value = "operation")
        operation("operation"),

        @SerialName(value = "stability")
        stability("stability"),

        /**
         * With default decoding settings, a key string matching none of these six entries makes
         * decoding fail.
         */
        @SerialName(value = "runway")
        runway("runway");
    }
}
