/*
 * Flat row with a required country, an optional date and at most one publication number.
 */
package com.raldania.ipsnap.data

data class NationalPhaseRow(
    val country: String,
    val enteredDate: String?,
    val publicationNumber: String?
)
