package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.FulltextFilter

/** Chip set for the search page given the current state. Each chip's `id`
 * encodes which AdvancedFilters field to clear via [removeChip]. */
fun AdvancedFilters.summaryChips(dict: DictionaryStore): List<FilterChip> {
    val out = mutableListOf<FilterChip>()
    for (c in classCodes) out.add(FilterChip("class:$c", c))
    for (c in strNew) out.add(FilterChip("strNew:$c", dict.strNewLabel(c)))
    for (c in provinces) out.add(FilterChip("prov:$c", dict.provinceLabel(c)))
    for (c in regions) out.add(FilterChip("region:$c", dict.countryName(c) ?: c))
    if (translated) out.add(FilterChip("translated", "译文检索"))
    if (sep) out.add(FilterChip("sep", "SEP"))
    if (transferred) out.add(FilterChip("transferred", "转让过"))
    if (licensed) out.add(FilterChip("licensed", "许可过"))
    if (pledged) out.add(FilterChip("pledged", "质押过"))
    if (patentee.isNotEmpty()) out.add(FilterChip("patentee", "权利人：$patentee"))
    // Shares the label text with patentee but keeps a separate id, so removal clears only this
    // field.
    if (patenteeExact.isNotEmpty()) out.add(FilterChip("patenteeExact", "权利人：$patenteeExact"))
    if (applicant.isNotEmpty()) out.add(FilterChip("applicant", "申请人：$applicant"))
    if (inventor.isNotEmpty()) out.add(FilterChip("inventor", "发明人：$inventor"))
    for (c in applicantTypes) out.add(FilterChip("atype:$c", dict.applicantTypeLabel(c)))
    if (agency.isNotEmpty()) out.add(FilterChip("agency", "代理：$agency"))
    // A whitespace-only query gets no chip, matching the trimmed text shown in the label.
    val ft = fulltextQuery.trim()
    if (ft.isNotEmpty()) {
        out.add(FilterChip("fulltext", "${fulltextScopeName(fulltextScope)}全文：$ft"))
    }
    appDate?.let { out.add(FilterChip("appDate", "申请日 ${it.spanText()}")) }
    pubDate?.let { out.add(FilterChip("pubDate", "公开日 ${it.spanText()}")) }
    grantDate?.let { out.add(FilterChip("grantDate", "授权日 ${it.spanText()}")) }
    citedMin?.let { out.add(FilterChip("citedMin", "被引证 ≥ $it")) }
    familyMin?.let { out.add(FilterChip("familyMin", "同族 ≥ $it")) }
    overseasFamilyMin?.let { out.add(FilterChip("overseasFamilyMin", "海外同族 ≥ $it")) }
    valueMin?.let { out.add(FilterChip("valueMin", "价值度 ≥ $it")) }
    // Registry entries without a value produce no chip. The label falls back to the raw key when
    // no field spec is known.
    for (e in registry.filter { it.hasValue }) {
        val label = dict.searchFieldSpec(e.key)?.label ?: e.key
        val summary = e.displaySummary
        out.add(FilterChip("field:${e.key}", if (summary != null) "$label：$summary" else label))
    }
    return out
}

/**
 * Inverse of summaryChips: each id prefix or literal here must match the one built there. An
 * unrecognised id returns the filters unchanged.
 */
fun AdvancedFilters.removeChip(id: String): AdvancedFilters = when {
    // filterNot drops every matching entry, so duplicate codes all go at once: classCodes
    // ["A","A"] with id "class:A" leaves [].
    id.startsWith("class:") -> copy(classCodes = classCodes.filterNot { "class:$it" == id })
    id.startsWith("strNew:") -> copy(strNew = strNew.filterNot { "strNew:$it" == id })
    id.startsWith("prov:") -> copy(provinces = provinces.filterNot { "prov:$it" == id })
    id.startsWith("region:") -> copy(regions = regions.filterNot { "region:$it" == id })
    id == "translated" -> copy(translated = false)
    id == "sep" -> copy(sep = false)
    id == "transferred" -> copy(transferred = false)
    id == "licensed" -> copy(licensed = false)
    id == "pledged" -> copy(pledged = false)
    id == "patentee" -> copy(patentee = "")
    id == "patenteeExact" -> copy(patenteeExact = "")
    id == "applicant" -> copy(applicant = "")
    id == "inventor" -> copy(inventor = "")
    id.startsWith("atype:") -> copy(applicantTypes = applicantTypes.filterNot { "atype:$it" == id })
    id == "agency" -> copy(agency = "")
    // Only the query is cleared; fulltextScope keeps its value for the next search.
    id == "fulltext" -> copy(fulltextQuery = "")
    id == "appDate" -> copy(appDate = null)
    id == "pubDate" -> copy(pubDate = null)
    id == "grantDate" -> copy(grantDate = null)
    id == "citedMin" -> copy(citedMin = null)
    id == "familyMin" -> copy(familyMin = null)
    id == "overseasFamilyMin" -> copy(overseasFamilyMin = null)
    id == "valueMin" -> copy(valueMin = null)
    id.startsWith("field:") -> removeRegistryEntry(id.removePrefix("field:"))
    else -> this
}

private fun AdvancedFilters.DateSpan.spanText(): String =
    "${AdvancedFilters.dayText(from)}–${AdvancedFilters.dayText(to)}"

fun fulltextScopeName(scope: FulltextFilter.Scope): String = when (scope) {
    FulltextFilter.Scope.abstract_ -> "摘要"
    FulltextFilter.Scope.claims -> "权利要求"
    FulltextFilter.Scope.description -> "说明书"
}
