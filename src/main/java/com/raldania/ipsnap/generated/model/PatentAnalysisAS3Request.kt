/*
 * Carries the body of a two-dimension patent analysis request as a kotlinx.serialization data
 * class, so a Json instance turns it into and out of JSON objects whose keys are the property
 * names, except propertySize, which uses "size". The two dimension strings are the only required
 * values; every other field may be null, and Databases limits the database list to the fixed
 * strings given by its entries.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when firstDimension or secondDimension is missing, since neither has a default;
 * absent optional keys decode to null, or to 100 for size. Whether fields still equal to their
 * defaults are written when encoding depends on the encodeDefaults setting of the Json instance
 * used, so a request built without a size may be encoded without that key.
 */
@Serializable
data class PatentAnalysisAS3Request(
    /** 第一维度别名 */
    val firstDimension: String,
    /** 第二维度别名 */
    val secondDimension: String,
    /** 查询条件 */
    val q: String? = null,
    /** 检索过滤条件 */
    val filters: SearchFilters? = null,
    /** 数据地区过滤 */
    val regions: List<String>? = null,
    /** 数据库筛选 */
    val databases: List<Databases>? = null,
    /** 第一维度别名的过滤 */
    val firstDimensionFilter: List<String>? = null,
    /** 第二维度别名的过滤 */
    val secondDimensionFilter: List<String>? = null,
    /** 默认为100 */
    @SerialName("size")
    val propertySize: Int? = 100
) {

    /**
     * 数据库值
     *
     * Values: fmzl,fmsq,syxx,uspatent,gbpatent,frpatent,depatent,chpatent,jppatent,rupatent,krpatent,eppatent,wopatent,twpatent,hkpatent,mopatent,gcpatent,aupatent,capatent,espatent,atpatent,itpatent,appatent,sepatent,aspatent,otherpatent,wgzl,usdesign,jpdesign,dedesign,frdesign,krdesign,rudesign,hkdesign,modesign,twdesign,wodesign,cadesign,apdesign,asdesign,esdesign,chdesign,itdesign,gbdesign,audesign,atdesign,sedesign,epdesign,gcdesign,otherdesign
     */
    @Serializable
    enum class Databases(val value: kotlin.String) {
        /**
         * In each entry the SerialName and the value string are equal, so the wire form is fixed
         * by SerialName and value gives the same text to code that needs it outside serialization;
         * renaming the Kotlin constant changes neither.
         */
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
        /**
         * When adding an entry, keep its SerialName and value identical and move the semicolon to
         * the new last entry; a JSON string in databases that matches no SerialName here makes
         * decoding throw a SerializationException.
         */
        @SerialName(value = "otherdesign") otherdesign("otherdesign");
    }
}
