/*
 * Holds the parameters of a patent list export as a kotlinx-serializable value: an optional query
 * string, filters, regions, database codes, sort order and a result limit. Every field is nullable
 * and defaults to null, except limit, which defaults to 100 when the caller leaves it out.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 专利列表导出请求参数
 */
@Serializable
data class PatentListExportRequest(
    val q: String? = null,
    val filters: SearchFilters? = null,
    val regions: List<String>? = null,
    val databases: List<Databases>? = null,
    val order: String? = null,
    val limit: Int? = 100,
) {
    /**
     * By default kotlinx.serialization writes an enum constant as its name. Here each name matches
     * its value string, so both forms give the same text; for example, fmsq becomes "fmsq".
     */
    @Serializable
    enum class Databases(val value: String) {
        /**
         * Keep name and value identical when adding a constant, so that lookups by name and by
         * value agree.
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
        otherdesign("otherdesign"),
    }
}
