/*
 * Data class pairing a country with its application count, compared by value.
 */
package com.raldania.ipsnap.data

data class FamilyCountryRow(
    val country: String,
    val applicationCount: Int,
)
