/*
 * Flat row holding one required publication number with an optional country and filing date; it
 * carries no serialization annotation.
 */
package com.raldania.ipsnap.data

data class FamilyMemberRow(
    val country: String?,
    val publicationNumber: String,
    val filingDate: String?
)
