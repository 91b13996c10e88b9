/*
 * Holds one patent's summary as an immutable kotlinx-serializable value, keeping application
 * numbers, publication numbers and people's names as lists because each can hold several entries.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only the last six properties have defaults, so they may be absent when decoding; with default
 * Json settings, every earlier property, nullable or not, must appear in the input.
 */
@Serializable
data class PatentSummary(
    val pid: String,
    val title: String?,
    val publicType: String?,
    val statusCode: String?,
    val legalStatusText: String?,
    val appNumber: List<String>,
    val appDate: String?,
    val pubNumber: List<String>,
    val pubDate: String?,
    val applicantName: List<String>,
    val inventorName: List<String>,
    val patentee: List<String>,
    val dbName: String?,
    val pubCountryCode: String?,
    val draws: String?,
    val primaryPatentee: String? = null,
    val patentValue: String? = null,
    val highValueFlag: String? = null,
    val estimatedMaturityDate: String? = null,
    val titleHighlights: List<HighlightRange>? = null,
    /** 发明人国籍/地区（如 "CN mainland"）；接口未给时为空。 */
    val inventorCountries: List<String> = emptyList(),
)
