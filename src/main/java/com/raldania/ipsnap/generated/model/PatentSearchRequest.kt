/*
 * Describes the JSON body of a patent search request: a keyword, filters, regions, database codes,
 * a paging window, and highlight and sort options. Every property is nullable and has a default,
 * so a caller can send any subset of them. kotlinx.serialization maps each property to a JSON key
 * of the same name, except propertySize, which is read and written as "size". When a decoded body
 * leaves out the paging fields, from defaults to 0 and size defaults to 10. Database codes are
 * limited to the nested Databases enum, so with default decoder settings an undeclared code in
 * incoming JSON makes decoding fail.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 专利检索请求参数 使用 JSON Body 方式传入检索参数,支持复杂检索和分页
 */
@Serializable
data class PatentSearchRequest (

    /* 检索关键词 */
    val q: kotlin.String? = null,

    val filters: SearchFilters? = null,

    /* 地区列表 */
    val regions: kotlin.collections.List<kotlin.String>? = null,

    /* 专利数据库 (fmzl:发明专利,发明授权;fmsq:发明授权;syxx:实用新型;uspatent:USPTO;gbpatent:Great Britain;frpatent:France;depatent:DE;chpatent:Switzerland;jppatent:JP;rupatent:Russia;krpatent:KR;eppatent:EP;wopatent:WO;twpatent:Taiwan;hkpatent:HK;mopatent:Macao;gcpatent:GCC(莱合组织专利);aupatent:AU;capatent:CA;espatent:ES;atpatent:AT;itpatent:IT;appatent:AP(非洲专利组织);sepatent:SE;aspatent:AS;otherpatent:other(other patent));wgzl:外观专利;usdesign:USDESIGN;jpdesign:JP-Design;dedesign:DE-Design;frdesign:FR-Design;krdesign:KR-Design;rudesign:RU-Design;hkdesign:HK-Design;modesign:MO-Design;twdesign:TW-Design;wodesign:Globaldesign;cadesign:CA-Design;apdesign:AP-Design;asdesign:AS-Design;esdesign:ES-Design;chdesign:CH-Design;itdesign:IT-Design;gbdesign:GB-Design;audesign:AU-Design;atdesign:AT-Design;sedesign:SE-Design;epdesign:LocarnoClassifications;gcdesign:GC-Design;otherdesign:Other-Design) */
    val databases: kotlin.collections.List<PatentSearchRequest.Databases>? = null,

    /* 分页起始位置 */
    val from: kotlin.Int? = 0,

    /* 分页大小 */
    @SerialName(value = "size") val propertySize: kotlin.Int? = 10,

    /* 是否高亮 */
    val highlight: kotlin.Boolean? = null,

    /* 排序 */
    val order: kotlin.String? = null,
) {

    /**
     * Values: fmzlfmsqsyxxuspatentgbpatentfrpatentdepatentchpatentjppatentrupatentkrpatenteppatentwopatenttwpatenthkpatentmopatentgcpatentaupatentcapatentespatentatpatentitpatentappatentsepatentaspatentotherpatentwgzlusdesignjpdesigndedesignfrdesignkrdesignrudesignhkdesignmodesigntwdesignwodesigncadesignapdesignasdesignesdesignchdesignitdesigngbdesignaudesignatdesignsedesignepdesigngcdesignotherdesign
     */
    @Serializable
    enum class Databases(val value: kotlin.String) {
        /**
         * No entry carries a SerialName, so kotlinx.serialization reads and writes each entry by
         * its entry name, not by value. Renaming an entry therefore changes the code sent on the
         * wire, even though value would stay the same.
         */
        fmzl("fmzl"),
        fmsq("fmsq"),
        syxx("syxx"),
        uspatent("uspatent"),
        gbpatent("gbpatent"),
        frpatent("frpatent"),
        depatent("depatent"),
        chpatent("chpatent"),
        jppatent("jppatent"),
        rupatent("rupatent"),
        krpatent("krpatent"),
        eppatent("eppatent"),
        wopatent("wopatent"),
        twpatent("twpatent"),
        hkpatent("hkpatent"),
        mopatent("mopatent"),
        gcpatent("gcpatent"),
        aupatent("aupatent"),
        capatent("capatent"),
        espatent("espatent"),
        atpatent("atpatent"),
        itpatent("itpatent"),
        appatent("appatent"),
        sepatent("sepatent"),
        aspatent("aspatent"),
        otherpatent("otherpatent"),
        /**
         * Only declaration order is set here. Ordinal plays no part in the JSON, so the entries
         * can be reordered without changing any request.
         */
        wgzl("wgzl"),
        usdesign("usdesign"),
        jpdesign("jpdesign"),
        dedesign("dedesign"),
        frdesign("frdesign"),
        krdesign("krdesign"),
        rudesign("rudesign"),
        hkdesign("hkdesign"),
        modesign("modesign"),
        twdesign("twdesign"),
        wodesign("wodesign"),
        cadesign("cadesign"),
        apdesign("apdesign"),
        asdesign("asdesign"),
        esdesign("esdesign"),
        chdesign("chdesign"),
        itdesign("itdesign"),
        gbdesign("gbdesign"),
        audesign("audesign"),
        atdesign("atdesign"),
        sedesign("sedesign"),
        epdesign("epdesign"),
        gcdesign("gcdesign"),
        /**
         * Decoding accepts only declared entry names. A new database code therefore has to be
         * added as an entry before this semicolon.
         */
        otherdesign("otherdesign");
    }

}
