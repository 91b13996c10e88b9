/*
 * Section whose count may exceed its rows; hasHiddenContent flags counted-but-empty rows.
 */
package com.raldania.ipsnap.data

data class DeepSection(
    val id: String,
    val title: String,
    val count: Int,
    val rows: List<DeepRow>,
    val reportOnly: Boolean = false,
) {
    val hasHiddenContent get() = count > 0 && rows.isEmpty()
}
