/*
 * Holds one snapshot of patent-portfolio statistics as an immutable value that
 * kotlinx.serialization can encode and decode. Every field is a nullable Double, so whole counts
 * and ratios share one numeric type and any metric may be absent. Many counts have a matching
 * ratio field, but nothing here computes or checks one from the other.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * The serialization plugin generates the serializer from these properties, and their names are the
 * encoded keys, so renaming one changes the format. With no default values, decoding under default
 * Json settings fails when a key is missing but accepts an explicit null.
 */
@Serializable
data class PatentPortfolio(
    /**专利总数 */
    val patentCount: Double?,

    /**发明专利数量 */
    val inventionCount: Double?,

    /**发明专利占比 */
    val inventionRatio: Double?,

    /**实用新型数量 */
    val utilityModelCount: Double?,

    /**外观设计数量 */
    val designCount: Double?,

    /**有效专利数量 */
    val activeCount: Double?,

    /**有效专利占比 */
    val activeRatio: Double?,

    /**失效专利数量 */
    val inactiveCount: Double?,

    /**失效专利占比 */
    val inactiveRatio: Double?,

    /**审中专利数量 */
    val pendingCount: Double?,

    /**审中专利占比 */
    val pendingRatio: Double?,

    /**发明有效数量 */
    val activeInventionCount: Double?,

    /**高价值专利数量 */
    val highValueCount: Double?,

    /**高价值发明专利占比 */
    val highValueRatio: Double?,

    /**IPC覆盖小类数量 */
    val ipcSubclassCount: Double?,

    /**专利同族国家/布局地区数量 */
    val countryCoverage: Double?,

    /**有海外族的专利数量 */
    val foreignFamilyCount: Double?,

    /**有海外族的专利占比 */
    val foreignFamilyRatio: Double?,

    /**平均海外专利族数量 */
    val avgForeignFamily: Double?,

    /**涉及新兴产业的专利数量 */
    val emergingIndustryCount: Double?,

    /**涉及新兴产业的专利占比 */
    val emergingIndustryRatio: Double?,

    /**有效专利平均剩余保护年限 */
    val avgRemainingYears: Double?,

    /**有效专利平均维持年限 */
    val avgMaintainedYears: Double?,

    /**被引用/被转引的专利数量 */
    val citedCount: Double?,

    /**共同所有专利数量 */
    val coOwnedCount: Double?,

    /**共同所有专利占比 */
    val coOwnedRatio: Double?,

    /**存在/转让多家机构专利数量 */
    val multiEntityCount: Double?,

    /**存在/转让多家机构专利占比 */
    val multiEntityRatio: Double?,

    /**占所属行业整体机构专利占比 */
    val shareOfIndustryPatents: Double?,
)
