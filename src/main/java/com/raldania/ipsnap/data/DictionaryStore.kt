/*
 * Fetches the dictionaries response from the api and answers code-to-label lookups, option lists
 * and search-field metadata from it. load() checks value before and again inside the mutex, so
 * once a fetch succeeds no caller fetches again. A failed or null fetch stores nothing, and a
 * later load() retries. On success it builds the field index first, then sets value and the
 * snapshot flow, so the index is ready when value appears. Until then readers return null, the raw
 * code or an empty list.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.CodeLabel
import com.raldania.ipsnap.generated.model.DictionariesResponse
import com.raldania.ipsnap.generated.model.SearchFieldSpec
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DictionaryStore(private val api: ApiClient) {
    private val _snapshot = MutableStateFlow<DictionariesResponse?>(null)
    val snapshot: StateFlow<DictionariesResponse?> = _snapshot.asStateFlow()

    @Volatile var value: DictionariesResponse? = null
        private set

    private val mutex = Mutex()
    @Volatile private var fieldSpecByKey: Map<String, SearchFieldSpec> = emptyMap()

    suspend fun load() {
        if (value != null) return
        mutex.withLock {
            if (value != null) return@withLock
            // This return leaves load() itself, not just the lambda, and withLock still releases
            // the mutex on the way out.
            val v = runCatching { api.dictionaries() }.getOrNull() ?: return
            // Index every search field of every domain by its key for searchFieldSpec().
            fieldSpecByKey = v.searchFields.domains.flatMap { it.fields }.associateBy { it.key }
            value = v
            _snapshot.value = v
        }
    }

    fun publicTypeLabel(code: String?): String? = lookup(value?.publicTypes, code)
    fun statusLabel(code: String?): String? = lookup(value?.legalStatus?.statusCodes, code)
    fun statusGroupKey(code: String?): String? {
        // Blank or whitespace-only codes give null; " G1 " is trimmed to "G1", and the key of the
        // first group whose codes contain it is returned.
        val trimmed = code?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return value?.legalStatus?.statusGroups?.firstOrNull { trimmed in it.codes }?.key
    }
    fun countryName(code: String?): String? = lookup(value?.countries, code)
    fun provinceName(code: String?): String? = lookup(value?.provinces, code)

    /**
     * Drops entries whose value or label is empty and keeps the server's order.
     */
    val sortOptions: List<Pair<String, String>>
        get() = value?.patentSortOptions.orEmpty()
            .filter { it.value.isNotEmpty() && it.label.isNotEmpty() }
            .map { it.value to it.label }

    val countryOptions: List<CodeLabel> get() = value?.countries ?: emptyList()
    val provinceOptions: List<CodeLabel> get() = value?.provinces ?: emptyList()
    val applicantTypeOptions: List<CodeLabel> get() = value?.enums?.applicantTypes ?: emptyList()

    /** 战新字典按门类分组：返回 [(门类名称, [CodeLabel...])]，未映射到的归 "其他"。 */
    val strNewGroups: List<Pair<String, List<CodeLabel>>>
        get() {
            val v = value ?: return emptyList()
            val names = v.strnewIndustry.sections.associate { it.code to it.label }
            val groups = linkedMapOf<String, MutableList<CodeLabel>>()
            for (b in v.strnewIndustry.bigClasses) {
                // Big classes are matched to a section by the text before the first dot, so "A.01"
                // goes under section "A"'s label. Unmatched ones go to "其他", and groups keep the
                // order in which they first appear in bigClasses.
                val key = names[b.code.substringBefore('.')] ?: "其他"
                groups.getOrPut(key) { mutableListOf() }.add(b)
            }
            return groups.map { it.key to it.value.toList() }
        }

    /** 战新 code → 大类名（兜底 fallback 到原 code）。 */
    fun strNewLabel(code: String): String =
        strNewGroups.asSequence().flatMap { it.second.asSequence() }
            .firstOrNull { it.code == code }?.label ?: code

    /** 省份 code → 名称，找不到时返回原 code。 */
    fun provinceLabel(code: String): String = provinceName(code) ?: code

    /** 申请人类型 code → 名称兜底。 */
    fun applicantTypeLabel(code: String): String {
        return applicantTypeOptions.firstOrNull { it.code == code }?.label ?: code
    }

    // ---------- 检索字段元数据（高级搜索用）----------
    val searchFieldDomains get() = value?.searchFields?.domains ?: emptyList()

    /**
     * Takes the fields of the first domain whose id matches; an unknown id gives an empty list.
     */
    fun searchFields(inDomain: Int): List<com.raldania.ipsnap.generated.model.SearchFieldSpec> =
        searchFieldDomains.firstOrNull { it.id == inDomain }?.fields ?: emptyList()

    /**
     * Reads the map built in load(), where associateBy keeps the last spec for a key shared by
     * several domains.
     */
    fun searchFieldSpec(key: String): com.raldania.ipsnap.generated.model.SearchFieldSpec? =
        fieldSpecByKey[key]

    private fun lookup(table: List<CodeLabel>?, code: String?): String? {
        if (code.isNullOrEmpty() || table == null) return null
        // An empty label counts as missing, so provinceLabel falls back to the raw code.
        return table.firstOrNull { it.code == code }?.label?.takeIf { it.isNotEmpty() }
    }
}
