package com.raldania.ipsnap.feature.patents

/**
 * The left-rail rows of the filter sheet: a domain given by its id, or the trailing scope row.
 */
internal sealed interface RailRow {
    /**
     * Rows compare by value, so two domains with equal ids match.
     */
    data class Domain(val id: Int) : RailRow
    data object Scope : RailRow
}
