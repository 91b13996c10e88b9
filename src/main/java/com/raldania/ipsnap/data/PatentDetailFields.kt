package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One patent's detail fields. Every field is optional; missing strings are null
 * and missing lists are empty.
 */
@Serializable
data class PatentDetailFields(
    // Basic information
    val pid: String? = null,
    val title: String? = null,
    val publicType: String? = null,
    val dbName: String? = null,
    val statusCode: String? = null,
    val legalStatusText: String? = null,
    val appNumber: List<String> = emptyList(),
    val appDate: String? = null,
    val pubNumber: List<String> = emptyList(),
    val pubDate: String? = null,
    val receivingOffice: String? = null,
    val countryName: String? = null,
    // IPC & CPC
    val ipc: List<String> = emptyList(),
    val cpc: List<String> = emptyList(),
    val priorityNo: List<List<String>> = emptyList(),
    val priority: List<List<String>> = emptyList(),
    // Applicants, owners & inventors
    val patentee: List<String> = emptyList(),
    val applicantName: List<String> = emptyList(),
    val applicantType: List<String> = emptyList(),
    val inventorName: List<String> = emptyList(),
    val agencyName: String? = null,
    val address: String? = null,
    val applicants: List<PatentPartyDto> = emptyList(),
    val owners: List<PatentPartyDto> = emptyList(),
    // Important info
    val abstractText: String? = null,
    val claimsPath: String? = null,
    val instrPath: String? = null,
    val cnTechnicalField: String? = null,
    val cnBackgroundTechnology: String? = null,
    val cnInventionContent: String? = null,
    val cnImplementationMode: String? = null,
    val cnTifDescription: String? = null,
    val drawsPic: List<String> = emptyList(),
    val draws: String? = null,
    // Patent full-text: description page paths
    val instrTif: String? = null,
    val incPic: List<String> = emptyList(),
    val tifDistributePath: List<String> = emptyList(),
    // Family
    val simpleFamilyQuantity: String? = null,
    val simpleFamily: List<FamilyMemberDto> = emptyList(),
    val simpleFamilyCountry: List<String> = emptyList(),
    val foreignFamilyByCountry: List<FamilyCountryStatDto> = emptyList(),
    // National phase entries (PCT)
    val nationalPhaseEntries: List<NationalPhaseEntryDto> = emptyList(),
    // Citations
    val forwardCitations: List<CitationDto> = emptyList(),
    val familyForwardCitations: List<CitationDto> = emptyList(),
    val divisionals: List<DivisionalDto> = emptyList(),
    // Transactions, proceedings, standards & awards
    val assignments: List<AssignmentDto> = emptyList(),
    val licenses: List<LicenseDto> = emptyList(),
    val securityInterests: List<SecurityInterestDto> = emptyList(),
    val litigations: List<JsonObject> = emptyList(),
    val invalidationProceedings: List<AdversarialProceedingDto> = emptyList(),
    val standards: List<StandardDto> = emptyList(),
    val awards: List<AwardDto> = emptyList(),
    // Dates and legal events
    val grantDate: String? = null,
    val expireDate: String? = null,
    val estimatedMaturityDate: String? = null,
    val legalEvents: List<LegalEventDto> = emptyList(),
) {
    /** 外观设计 gate — publicType 3 or dbName wgzl. */
    val isDesign: Boolean get() = publicType == "3" || dbName?.lowercase() == "wgzl"
    /** 显示授权日? True for 外观 or dbName fmsq. */
    val showsGrant: Boolean get() = isDesign || dbName?.lowercase() == "fmsq"
}
