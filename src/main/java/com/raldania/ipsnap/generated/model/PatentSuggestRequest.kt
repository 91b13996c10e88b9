/*
 * Models the JSON body of a patent suggestion request as a kotlinx.serialization data class, where
 * only field is required and every other property is nullable with a default. Field picks the
 * attribute that suggestions are drawn from, and Databases lists the collections to search. Both
 * enums map each constant to its wire string through @SerialName, so encoding and decoding use
 * that name and not the value property.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails on input that lacks "field", while other missing keys take their defaults: term
 * becomes an empty string and propertySize becomes 10. Whether encoding writes those defaults out
 * depends on the encodeDefaults setting of the Json instance used.
 */
@Serializable
data class PatentSuggestRequest(
    val field: Field,
    val term: String? = "",
    val q: String? = null,
    val filters: SearchFilters? = null,
    val regions: List<String>? = null,
    val databases: List<Databases>? = null,
    @SerialName("size") val propertySize: Int? = 10
) {

    /**
     * In each constant the SerialName, the value and the constant name hold the same string.
     * Because the wire form comes from SerialName, a constant can be renamed without changing the
     * JSON, but value then has to be kept in step by hand.
     */
    @Serializable
    enum class Databases(val value: String) {
        @SerialName("fmzl") fmzl("fmzl"),
        @SerialName("fmsq") fmsq("fmsq"),
        @SerialName("syxx") syxx("syxx"),
        @SerialName("uspatent") uspatent("uspatent"),
        @SerialName("gbpatent") gbpatent("gbpatent"),
        @SerialName("frpatent") frpatent("frpatent"),
        @SerialName("depatent") depatent("depatent"),
        @SerialName("chpatent") chpatent("chpatent"),
        @SerialName("jppatent") jppatent("jppatent"),
        @SerialName("rupatent") rupatent("rupatent"),
        @SerialName("krpatent") krpatent("krpatent"),
        @SerialName("eppatent") eppatent("eppatent"),
        @SerialName("wopatent") wopatent("wopatent"),
        @SerialName("twpatent") twpatent("twpatent"),
        @SerialName("hkpatent") hkpatent("hkpatent"),
        @SerialName("mopatent") mopatent("mopatent"),
        @SerialName("gcpatent") gcpatent("gcpatent"),
        @SerialName("aupatent") aupatent("aupatent"),
        @SerialName("capatent") capatent("capatent"),
        @SerialName("espatent") espatent("espatent"),
        @SerialName("atpatent") atpatent("atpatent"),
        @SerialName("itpatent") itpatent("itpatent"),
        @SerialName("appatent") appatent("appatent"),
        @SerialName("sepatent") sepatent("sepatent"),
        @SerialName("aspatent") aspatent("aspatent"),
        @SerialName("otherpatent") otherpatent("otherpatent"),
        @SerialName("wgzl") wgzl("wgzl"),
        @SerialName("usdesign") usdesign("usdesign"),
        @SerialName("jpdesign") jpdesign("jpdesign"),
        @SerialName("dedesign") dedesign("dedesign"),
        @SerialName("frdesign") frdesign("frdesign"),
        @SerialName("krdesign") krdesign("krdesign"),
        @SerialName("rudesign") rudesign("rudesign"),
        @SerialName("hkdesign") hkdesign("hkdesign"),
        @SerialName("modesign") modesign("modesign"),
        @SerialName("twdesign") twdesign("twdesign"),
        @SerialName("wodesign") wodesign("wodesign"),
        @SerialName("cadesign") cadesign("cadesign"),
        @SerialName("apdesign") apdesign("apdesign"),
        @SerialName("asdesign") asdesign("asdesign"),
        @SerialName("esdesign") esdesign("esdesign"),
        @SerialName("chdesign") chdesign("chdesign"),
        @SerialName("itdesign") itdesign("itdesign"),
        @SerialName("gbdesign") gbdesign("gbdesign"),
        @SerialName("audesign") audesign("audesign"),
        @SerialName("atdesign") atdesign("atdesign"),
        @SerialName("sedesign") sedesign("sedesign"),
        @SerialName("epdesign") epdesign("epdesign"),
        @SerialName("gcdesign") gcdesign("gcdesign"),
        @SerialName("otherdesign") otherdesign("otherdesign")
    }
    /**
     * When decoding, a string that matches no SerialName here throws a SerializationException.
     * Since field has no default, the whole request then fails to decode.
     */
    @Serializable
    enum class Field(val value: String) {
        @SerialName("patentee") patentee("patentee"),
        @SerialName("applicant") applicant("applicant"),
        @SerialName("inventor") inventor("inventor"),
        @SerialName("agency") agency("agency"),
        @SerialName("ipc") ipc("ipc"),
        @SerialName("cpc") cpc("cpc")
    }
}
