/*
 * Carries one drug approval record as twelve nullable strings for kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Dates stay plain strings, so decoding checks no date format.
 */
@Serializable
data class DrugApproval(
    val casNumber: String?,
    val casName: String?,
    val casEnName: String?,
    val company: String?,
    val productName: String?,
    val activeIngredient: String?,
    val target: String?,
    val indications: String?,
    val patentEndDate: String?,
    val pediatricPatentEndDate: String?,
    val withdrawnDate: String?,
    val declassificationDate: String?
)
