/*
 * Maps each picker target to its option groups in the dictionary and to its own selection list in
 * AdvancedFilters, so one picker page can show, read and write back any of the four fields.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.data.AdvancedFilters
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.CodeLabel

/** A multi-select field picker. Only 国家/地区 is [searchable]. */
internal enum class PickTarget(val title: String, val searchable: Boolean) {
    REGIONS("国家/地区", searchable = true),
    APPLICANT_TYPES("申请人类型", searchable = false),
    PROVINCES("省份", searchable = false),
    STR_NEW("战新产业", searchable = false);

    /**
     * Only STR_NEW supplies its own grouping; each other target wraps one dictionary list under a
     * single header.
     */
    fun groups(dict: DictionaryStore): List<Pair<String, List<CodeLabel>>> = when (this) {
        REGIONS -> listOf("按专利量排序" to dict.countryOptions)
        APPLICANT_TYPES -> listOf("类型" to dict.applicantTypeOptions)
        PROVINCES -> listOf("中国省级区划" to dict.provinceOptions)
        STR_NEW -> dict.strNewGroups
    }

    fun read(a: AdvancedFilters): List<String> = when (this) {
        REGIONS -> a.regions
        APPLICANT_TYPES -> a.applicantTypes
        PROVINCES -> a.provinces
        STR_NEW -> a.strNew
    }

    /**
     * Returns a copy with only this target's list replaced, leaving the passed filters unchanged.
     */
    fun write(a: AdvancedFilters, v: List<String>): AdvancedFilters = when (this) {
        REGIONS -> a.copy(regions = v)
        APPLICANT_TYPES -> a.copy(applicantTypes = v)
        PROVINCES -> a.copy(provinces = v)
        STR_NEW -> a.copy(strNew = v)
    }
}
