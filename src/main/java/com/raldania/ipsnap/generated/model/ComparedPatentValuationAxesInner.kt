/*
 * Serializable data model for one scored valuation axis: a key, a display label, a numeric score
 * and notes.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ComparedPatentValuationAxesInner(
    val key: Key,
    val label: String,
    val score: Double,
    val notes: List<String>
) {

    /**
     * Serialized by constant name, which matches each value string, e.g. "legal".
     */
    @Serializable
    enum class Key(val value: String) {
        technical("technical"),
        legal("legal"),
        economic("economic");
    }

}
