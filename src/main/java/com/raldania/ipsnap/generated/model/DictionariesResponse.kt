/*
 * Groups ten lookup catalogs, mostly code-label lists and nested response types, into one
 * read-only value that kotlinx.serialization can encode and decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Every property is non-null with no default, so decoding fails if any of the ten keys is missing
 * or null.
 */
@Serializable
data class DictionariesResponse(
    val strnewIndustry: DictionariesResponseStrnewIndustry,
    val patentDatabases: DictionariesResponsePatentDatabases,
    val provinces: List<CodeLabel>,
    val searchFields: SearchFieldsCatalog,
    val patentSortOptions: List<DictionariesResponsePatentSortOptionsInner>,
    val publicTypes: List<CodeLabel>,
    val countries: List<CodeLabel>,
    val patTypes: DictionariesResponsePatTypes,
    val enums: DictionariesResponseEnums,
    val legalStatus: DictionariesResponseLegalStatus
)
