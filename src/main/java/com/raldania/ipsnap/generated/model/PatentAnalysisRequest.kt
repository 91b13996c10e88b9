/*
 * A kotlinx.serialization request body for a patent analysis call: only analysisList is required,
 * and every other field has a default, so decoding JSON that lacks those keys still succeeds. The
 * databases field takes the nested enum, whose constants encode as their own lowercase strings.
 * The propertySize field is written and read under the JSON key "size". With the library's default
 * Json settings (encodeDefaults off), fields still equal to their defaults are left out of the
 * output: null fields, from = 0 and size = 10 appear only when changed or when the Json instance
 * sets encodeDefaults = true.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @param analysisList 统计分析内容
 * @param q q 表达式，检索内容
 * @param filters 过滤条件
 * @param regions 区域
 * @param databases 数据库集合；选择特定专利类型进行分析；详细查看 Databases 枚举
 * @param from 跳过结果的数量
 * @param propertySize 查询结果的返回，默认 10 条
 */
@Serializable
data class PatentAnalysisRequest (

    val analysisList: kotlin.collections.List<String>,

    /* q 表达式，检索内容 */
    val q: kotlin.String? = null,

    val filters: SearchFilters? = null,

    /* 区域 */
    val regions: kotlin.collections.List<String>? = null,

    /* 数据库集合；选择特定专利类型进行分析；详细查看 Databases 枚举 */
    val databases: kotlin.collections.List<Databases>? = null,

    /* 跳过结果的数量 */
    val from: kotlin.Int? = 0,

    /* 查询结果的返回，默认 10 条 */
    @SerialName(value = "size")
    val propertySize: kotlin.Int? = 10

) {

    
    @Serializable
    enum class Databases(val value: kotlin.String) {

        /**
         * The entries from here through otherpatent all end in "patent", apart from the first
         * three, and sit in one block separated from the "design" entries.
         */
        @SerialName(value = "fmzl")
        fmzl("fmzl"),

        @SerialName(value = "fmsq")
        fmsq("fmsq"),

        @SerialName(value = "syxx")
        syxx("syxx"),

        @SerialName(value = "uspatent")
        uspatent("uspatent"),

        @SerialName(value = "gbpatent")
        gbpatent("gbpatent"),

        @SerialName(value = "frpatent")
        frpatent("frpatent"),

        @SerialName(value = "depatent")
        depatent("depatent"),

        @SerialName(value = "chpatent")
        chpatent("chpatent"),

        @SerialName(value = "jppatent")
        jppatent("jppatent"),

        @SerialName(value = "rupatent")
        rupatent("rupatent"),

        @SerialName(value = "krpatent")
        krpatent("krpatent"),

        @SerialName(value = "eppatent")
        eppatent("eppatent"),

        @SerialName(value = "wopatent")
        wopatent("wopatent"),

        @SerialName(value = "twpatent")
        twpatent("twpatent"),

        @SerialName(value = "hkpatent")
        hkpatent("hkpatent"),

        @SerialName(value = "mopatent")
        mopatent("mopatent"),

        @SerialName(value = "gcpatent")
        gcpatent("gcpatent"),

        @SerialName(value = "aupatent")
        aupatent("aupatent"),

        @SerialName(value = "capatent")
        capatent("capatent"),

        @SerialName(value = "espatent")
        espatent("espatent"),

        @SerialName(value = "atpatent")
        atpatent("atpatent"),

        @SerialName(value = "itpatent")
        itpatent("itpatent"),

        @SerialName(value = "appatent")
        appatent("appatent"),

        @SerialName(value = "sepatent")
        sepatent("sepatent"),

        @SerialName(value = "aspatent")
        aspatent("aspatent"),

        @SerialName(value = "otherpatent")
        otherpatent("otherpatent"),

        /**
         * This entry stands alone between the patent block and the design block, and its name does
         * not end in either suffix.
         */
        @SerialName(value = "wgzl")
        wgzl("wgzl"),

        /**
         * The entries from here to the end of the enum all end in "design", and otherdesign
         * mirrors otherpatent.
         */
        @SerialName(value = "usdesign")
        usdesign("usdesign"),

        @SerialName(value = "jpdesign")
        jpdesign("jpdesign"),

        @SerialName(value = "dedesign")
        dedesign("dedesign"),

        @SerialName(value = "frdesign")
        frdesign("frdesign"),

        @SerialName(value = "krdesign")
        krdesign("krdesign"),

        @SerialName(value = "rudesign")
        rudesign("rudesign"),

        @SerialName(value = "hkdesign")
        hkdesign("hkdesign"),

        @SerialName(value = "modesign")
        modesign("modesign"),

        @SerialName(value = "twdesign")
        twdesign("twdesign"),

        @SerialName(value = "wodesign")
        wodesign("wodesign"),

        @SerialName(value = "cadesign")
        cadesign("cadesign"),

        @SerialName(value = "apdesign")
        apdesign("apdesign"),

        @SerialName(value = "asdesign")
        asdesign("asdesign"),

        @SerialName(value = "esdesign")
        esdesign("esdesign"),

        @SerialName(value = "chdesign")
        chdesign("chdesign"),

        @SerialName(value = "itdesign")
        itdesign("itdesign"),

        @SerialName(value = "gbdesign")
        gbdesign("gbdesign"),

        @SerialName(value = "audesign")
        audesign("audesign"),

        @SerialName(value = "atdesign")
        atdesign("atdesign"),

        @SerialName(value = "sedesign")
        sedesign("sedesign"),

        @SerialName(value = "epdesign")
        epdesign("epdesign"),

        @SerialName(value = "gcdesign")
        gcdesign("gcdesign"),

        /**
         * This last constant has no trailing comma, so a new entry added after it needs one
         * inserted here.
         */
        @SerialName(value = "otherdesign")
        otherdesign("otherdesign")
    }

}
