/*
 * Defines the JSON body of a patent analysis request as a kotlinx.serialization data class, with
 * two nested enums that limit the database and sort fields to fixed string values. Only
 * analysisList has to be present when decoding. Every other field is nullable and takes its
 * default when absent, so paging starts at from = 0 with a page size of 10.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if analysisList is missing, because it has no default. The Kotlin property
 * propertySize maps to the JSON key size, so a payload {"analysisList":[],"size":20} yields
 * propertySize = 20 and from = 0. Whether null and default-valued fields are written when encoding
 * depends on the Json instance's encodeDefaults and explicitNulls settings.
 */
@Serializable
data class PatentAnalysisAS4Request(
    val analysisList: kotlin.collections.List<String>,

    val q: String? = null,

    val filters: SearchFilters? = null,

    val regions: kotlin.collections.List<String>? = null,

    val databases: kotlin.collections.List<Databases>? = null,

    val sort: Sort? = null,

    val filter: kotlin.collections.List<String>? = null,

    val from: Int? = 0,
    @SerialName(value = "size") val propertySize: Int? = 10
) {

    /**
     * Each constant's serial name and value string equal its Kotlin name, so a list such as [fmzl,
     * uspatent] is written as ["fmzl","uspatent"]. A string outside this set fails to decode under
     * default Json settings.
     */
    @Serializable
    enum class Databases(val value: String) {
        @SerialName(value = "fmzl") fmzl("fmzl"),
        @SerialName(value = "fmsq") fmsq("fmsq"),
        @SerialName(value = "syxx") syxx("syxx"),
        @SerialName(value = "uspatent") uspatent("uspatent"),
        @SerialName(value = "gbpatent") gbpatent("gbpatent"),
        @SerialName(value = "frpatent") frpatent("frpatent"),
        @SerialName(value = "depatent") depatent("depatent"),
        @SerialName(value = "chpatent") chpatent("chpatent"),
        @SerialName(value = "jppatent") jppatent("jppatent"),
        @SerialName(value = "rupatent") rupatent("rupatent"),
        @SerialName(value = "krpatent") krpatent("krpatent"),
        @SerialName(value = "eppatent") eppatent("eppatent"),
        @SerialName(value = "wopatent") wopatent("wopatent"),
        @SerialName(value = "twpatent") twpatent("twpatent"),
        @SerialName(value = "hkpatent") hkpatent("hkpatent"),
        @SerialName(value = "mopatent") mopatent("mopatent"),
        @SerialName(value = "gcpatent") gcpatent("gcpatent"),
        @SerialName(value = "aupatent") aupatent("aupatent"),
        @SerialName(value = "capatent") capatent("capatent"),
        @SerialName(value = "espatent") espatent("espatent"),
        @SerialName(value = "atpatent") atpatent("atpatent"),
        @SerialName(value = "itpatent") itpatent("itpatent"),
        @SerialName(value = "appatent") appatent("appatent"),
        @SerialName(value = "sepatent") sepatent("sepatent"),
        @SerialName(value = "aspatent") aspatent("aspatent"),
        @SerialName(value = "otherpatent") otherpatent("otherpatent"),
        @SerialName(value = "wgzl") wgzl("wgzl"),
        @SerialName(value = "usdesign") usdesign("usdesign"),
        @SerialName(value = "jpdesign") jpdesign("jpdesign"),
        @SerialName(value = "dedesign") dedesign("dedesign"),
        @SerialName(value = "frdesign") frdesign("frdesign"),
        @SerialName(value = "krdesign") krdesign("krdesign"),
        @SerialName(value = "rudesign") rudesign("rudesign"),
        @SerialName(value = "hkdesign") hkdesign("hkdesign"),
        @SerialName(value = "modesign") modesign("modesign"),
        @SerialName(value = "twdesign") twdesign("twdesign"),
        @SerialName(value = "wodesign") wodesign("wodesign"),
        @SerialName(value = "cadesign") cadesign("cadesign"),
        @SerialName(value = "apdesign") apdesign("apdesign"),
        @SerialName(value = "asdesign") asdesign("asdesign"),
        @SerialName(value = "esdesign") esdesign("esdesign"),
        @SerialName(value = "chdesign") chdesign("chdesign"),
        @SerialName(value = "itdesign") itdesign("itdesign"),
        @SerialName(value = "gbdesign") gbdesign("gbdesign"),
        @SerialName(value = "audesign") audesign("audesign"),
        @SerialName(value = "atdesign") atdesign("atdesign"),
        @SerialName(value = "sedesign") sedesign("sedesign"),
        @SerialName(value = "epdesign") epdesign("epdesign"),
        @SerialName(value = "gcdesign") gcdesign("gcdesign"),
        @SerialName(value = "otherdesign") otherdesign("otherdesign")
    }

    /**
    * 排序规则
    */
    @Serializable
    enum class Sort(val value: String) {
        /**
         * Encodes as "SortByKeyAsc", and value holds the same string for code that needs it
         * outside serialization.
         */
        @SerialName(value = "SortByKeyAsc") SortByKeyAsc("SortByKeyAsc"),
        @SerialName(value = "SortByKeyDesc") SortByKeyDesc("SortByKeyDesc")
    }

}
