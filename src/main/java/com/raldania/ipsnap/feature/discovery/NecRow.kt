/*
 * One row with a region's code, name, publication count, nullable yoy and integer series.
 */
package com.raldania.ipsnap.feature.discovery

data class NecRow(
    val code: String,
    val name: String,
    val pubCount: Int,
    val yoy: Double?,
    val series: List<Int>,
)
