package com.raldania.ipsnap.data

/**
 * One removable summary chip of the advanced filters; [id] is what [removeChip] takes.
 */
data class FilterChip(val id: String, val label: String)
