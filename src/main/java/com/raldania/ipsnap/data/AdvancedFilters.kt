package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.CitationFilters
import com.raldania.ipsnap.generated.model.CitationFiltersCited
import com.raldania.ipsnap.generated.model.CitationFiltersFamily
import com.raldania.ipsnap.generated.model.CitationFiltersOverseasFamily
import com.raldania.ipsnap.generated.model.FulltextFilter
import com.raldania.ipsnap.generated.model.OpsFilters
import com.raldania.ipsnap.generated.model.OpsFiltersLicense
import com.raldania.ipsnap.generated.model.OpsFiltersPledge
import com.raldania.ipsnap.generated.model.OpsFiltersTransfer
import com.raldania.ipsnap.generated.model.PartyFilters
import com.raldania.ipsnap.generated.model.RegionFilters
import com.raldania.ipsnap.generated.model.SearchFieldEntry
import com.raldania.ipsnap.generated.model.SearchFieldEntryDateRange
import com.raldania.ipsnap.generated.model.SearchFieldEntryRange
import com.raldania.ipsnap.generated.model.TechFilters
import com.raldania.ipsnap.generated.model.TimeFilters
import com.raldania.ipsnap.generated.model.TimeFiltersAppDate
import com.raldania.ipsnap.generated.model.TimeFiltersGrantDate
import com.raldania.ipsnap.generated.model.TimeFiltersPubDate
import com.raldania.ipsnap.generated.model.ValueFilters
import com.raldania.ipsnap.generated.model.ValueFiltersOverall
import java.time.LocalDate
import java.time.format.DateTimeFormatter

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

/**
 * The app-side model of the advanced search filters; [toContract] turns it into the wire
 * filters object. Per-field values live in [registry], keyed by field ID. Dates are kept as
 * [LocalDate] and formatted as `yyyyMMdd` only when the contract is built; on screen they
 * are shown via [dayText].
 */
public data class AdvancedFilters(
    val classCodes: List<String> = emptyList(),
    val strNew: List<String> = emptyList(),
    val provinces: List<String> = emptyList(),
    val regions: List<String> = emptyList(),
    val sep: Boolean = false,
    val transferred: Boolean = false,
    val licensed: Boolean = false,
    val pledged: Boolean = false,
    val patentee: String = "",
    /// Exact-match patentee; sent alongside, and used as the patentee value when
    /// [patentee] is empty.
    val patenteeExact: String = "",
    val applicant: String = "",
    val inventor: String = "",
    val applicantTypes: List<String> = emptyList(),
    val agency: String = "",
    val translated: Boolean = false,
    val fulltextQuery: String = "",
    val fulltextScope: FulltextFilter.Scope = FulltextFilter.Scope.abstract_,
    val appDate: DateSpan? = null,
    val pubDate: DateSpan? = null,
    val grantDate: DateSpan? = null,
    val citedMin: Int? = null,
    val familyMin: Int? = null,
    val overseasFamilyMin: Int? = null,
    val valueMin: Int? = null,
    /// The field-filter registry, keyed by field ID. Holds every per-field value (text,
    /// numeric range, date range or switch). An entry with nothing set is equivalent to no
    /// entry — the wire builder drops empty ones.
    val registry: List<RegistryEntry> = emptyList(),
) {
    /**
     * Both ends are required here, unlike RegistryEntry, where either end of a date range may be
     * left open.
     */
    public data class DateSpan(
        val from: LocalDate,
        val to: LocalDate,
    )

    /** A single registry field with whatever facets the user set for it. */
    public data class RegistryEntry(
        val key: String,
        val text: String? = null,
        val min: Int? = null,
        val max: Int? = null,
        val from: LocalDate? = null,
        val to: LocalDate? = null,
        /// 0/1 switch; when on, the field is sent without a value.
        val flag: Boolean = false,
    ) {
        /** True when the user set anything for this field. */
        public val hasValue: Boolean
            get() =
                !text.isNullOrBlank() || min != null || max != null || from != null || to != null || flag

        /**
         * A short human-readable summary of whatever facets are set. Text wins; then a
         * numeric range; then a date range ("YYYY/M/D–YYYY/M/D", with "…" for an open end);
         * `null` when none of these is set.
         */
        public val displaySummary: String?
            get() =
                when {
                    // Blank text falls through to the later branches, so text "  " with min 3
                    // shows "≥ 3". A flag-only entry has a value but no summary, so this returns
                    // null for it.
                    !text.isNullOrBlank() -> text.trim()
                    // With min 3 and max 10 this gives "3 – 10".
                    min != null && max != null -> "$min – $max"
                    min != null -> "≥ $min"
                    max != null -> "≤ $max"
                    // With only a from date in month 3, day 5, this gives "yyyy/3/5–…", with the
                    // month and day unpadded.
                    from != null || to != null ->
                        "${from?.let { dayText(it) } ?: "…"}–${to?.let { dayText(it) } ?: "…"}"
                    else -> null
                }
    }

    /**
     * Returns the first entry with this key, the same one setRegistryEntry replaces.
     */
    public fun registryEntry(key: String): RegistryEntry? = registry.firstOrNull { it.key == key }

    /** Upsert (or clear, if [entry] has nothing set) one field's value. */
    public fun setRegistryEntry(entry: RegistryEntry): AdvancedFilters {
        // Only the first entry with this key is replaced or removed, and it keeps its position. A
        // new key is appended at the end, which matters because only the first 20 entries reach
        // the wire.
        val idx = registry.indexOfFirst { it.key == entry.key }
        val next =
            when {
                idx >= 0 && entry.hasValue -> registry.toMutableList().also { it[idx] = entry }
                // An entry with nothing set removes the stored one rather than storing an empty
                // value.
                idx >= 0 -> registry.toMutableList().also { it.removeAt(idx) }
                entry.hasValue -> registry + entry
                else -> registry
            }
        // Returns a changed copy; the receiver's registry list is not modified.
        return copy(registry = next)
    }

    /**
     * Drops every entry with this key, not just the first.
     */
    public fun removeRegistryEntry(key: String): AdvancedFilters = copy(registry = registry.filterNot { it.key == key })

    /** True when no filter facet carries any value. */
    public val isEmpty: Boolean get() = activeCount == 0

    /**
     * Count of active facets. A whitespace-only fulltext query, which never reaches the
     * wire, is not counted. Each [registry] entry with any value counts one.
     */
    public val activeCount: Int
        get() {
            var n = 0
            n +=
                classCodes.size +
                strNew.size +
                provinces.size +
                regions.size
            n +=
                listOf(sep, transferred, licensed, pledged, translated).count { it }
            n +=
                listOf(patentee, patenteeExact, applicant, inventor, agency).count { it.isNotEmpty() }
            n += applicantTypes.size
            // The party strings below only need to be non-empty, so a whitespace-only patentee is
            // counted and sent as it is. A whitespace-only fulltext query is neither.
            if (fulltextQuery.isNotBlank()) n += 1
            n +=
                listOfNotNull(appDate, pubDate, grantDate).size
            n +=
                listOfNotNull(citedMin, familyMin, overseasFamilyMin, valueMin).size
            // Counts one per entry that has a value, including entries past the 20 that toContract
            // sends.
            n += registry.count { it.hasValue }
            return n
        }

    /** The selected [regions], or null when none is selected. */
    public val contractRegions: List<String>? get() = regions.takeIf { it.isNotEmpty() }

    /**
     * Build the wire `filters` object, or null when nothing is set. Blank scalar arguments
     * and empty facets are omitted. Dates are sent as `yyyyMMdd`.
     */
    public fun toContract(
        publicType: String? = null,
        statusCode: String? = null,
        lprs: String? = null,
        year: String? = null,
    ): SearchFiltersDto? {
        // Blank strings become null here, so they are left out of the contract and do not stop the
        // null return.
        val pubType = publicType?.takeIf(String::isNotBlank)
        val status = statusCode?.takeIf(String::isNotBlank)
        val lprsCode = lprs?.takeIf(String::isNotBlank)
        // The quick year is dropped when an application-date range is set.
        val yearF = if (appDate != null) null else year?.takeIf(String::isNotBlank)

        // Class codes starting with "Y" are sent apart from the others.
        val ipc = classCodes.filterNot { it.startsWith("Y") }
        // For example, ["H04L", "Y02E"] gives ipc ["H04L"] and cpc ["Y02E"]. The prefix test
        // is case-sensitive.
        val cpc = classCodes.filter { it.startsWith("Y") }
        val tech =
            if (ipc.isEmpty() && cpc.isEmpty() && strNew.isEmpty()) {
                null
            } else {
                TechFilters(
                    ipc = ipc.takeIf { it.isNotEmpty() },
                    cpc = cpc.takeIf { it.isNotEmpty() },
                    strNew = strNew.takeIf { it.isNotEmpty() },
                )
            }

        // Only the provinces checklist reaches the region panel; null when none is selected.
        val regF = provinces.takeIf { it.isNotEmpty() }?.let { RegionFilters(null, null, it) }

        val ops =
            if (sep || transferred || licensed || pledged) {
                // Each switch is sent as 1 or true when on and left out when off. It is never sent
                // as 0 or false.
                OpsFilters(
                    transfer = if (transferred) OpsFiltersTransfer(1) else null,
                    license = if (licensed) OpsFiltersLicense(1) else null,
                    pledge = if (pledged) OpsFiltersPledge(1) else null,
                    sep = if (sep) true else null,
                )
            } else {
                null
            }

        val hasParty =
            patentee.isNotEmpty() ||
                patenteeExact.isNotEmpty() ||
                applicant.isNotEmpty() ||
                inventor.isNotEmpty() ||
                applicantTypes.isNotEmpty() ||
                agency.isNotEmpty()
        val party =
            if (!hasParty) {
                null
            } else {
                PartyFilters(
                    patentee = patentee.takeIf { it.isNotEmpty() } ?: patenteeExact.takeIf { it.isNotEmpty() },
                    patenteeExact = patenteeExact.takeIf { it.isNotEmpty() },
                    applicant = applicant.takeIf { it.isNotEmpty() },
                    inventor = inventor.takeIf { it.isNotEmpty() },
                    applicantType = applicantTypes.takeIf { it.isNotEmpty() },
                    agency = agency.takeIf { it.isNotEmpty() },
                )
            }

        // The query is trimmed before sending, so a whitespace-only query becomes null, matching
        // the isNotBlank test in activeCount.
        val query = fulltextQuery.trim().takeIf(String::isNotEmpty)
        val fulltext = query?.let { FulltextFilter(query = it, scope = fulltextScope) }

        val time =
            if (appDate == null && pubDate == null && grantDate == null) {
                null
            } else {
                TimeFilters(
                    appDate = appDate?.let { TimeFiltersAppDate(wireDate(it.from), wireDate(it.to)) },
                    pubDate = pubDate?.let { TimeFiltersPubDate(wireDate(it.from), wireDate(it.to)) },
                    grantDate = grantDate?.let { TimeFiltersGrantDate(wireDate(it.from), wireDate(it.to)) },
                )
            }

        // valueMin is not part of this group; it becomes its own ValueFilters below.
        val citation =
            if (citedMin == null && familyMin == null && overseasFamilyMin == null) {
                null
            } else {
                CitationFilters(
                    cited = citedMin?.let { CitationFiltersCited(it) },
                    family = familyMin?.let { CitationFiltersFamily(it) },
                    overseasFamily = overseasFamilyMin?.let { CitationFiltersOverseasFamily(it) },
                )
            }

        val value = valueMin?.let { ValueFilters(ValueFiltersOverall(it)) }

        // Flatten the registry into fields: a non-blank text wins; else a numeric
        // range; else a date span; else a switched-on flag as a bare entry; else drop.
        val fields =
            registry
                .mapNotNull { entry ->
                    val text = entry.text.orEmpty().trim()
                    // One facet is sent per entry, so an entry holding both text and a range sends
                    // only the text. After blank entries are dropped, an empty list becomes null
                    // so the nothing-set check below can see it. Only the first MAX_FIELD_ENTRIES
                    // (20) survivors are kept, in registry order.
                    when {
                        text.isNotEmpty() ->
                            SearchFieldEntry(fieldId = entry.key, text = text)
                        entry.min != null || entry.max != null ->
                            SearchFieldEntry(
                                fieldId = entry.key,
                                range = SearchFieldEntryRange(min = entry.min, max = entry.max),
                            )
                        entry.from != null || entry.to != null ->
                            SearchFieldEntry(
                                fieldId = entry.key,
                                dateRange =
                                    SearchFieldEntryDateRange(
                                        from = entry.from?.let(::wireDate),
                                        to = entry.to?.let(::wireDate),
                                    ),
                            )
                        // A switch that is on is sent as the field ID alone; one that is
                        // off falls through and is dropped.
                        entry.flag -> SearchFieldEntry(fieldId = entry.key)
                        else -> null
                    }
                }.takeIf { it.isNotEmpty() }?.take(MAX_FIELD_ENTRIES)

        // translated has no object of its own, so it is checked as a bare flag. Blank scalars were
        // already turned into null above, so they do not count as set here.
        if (pubType == null &&
            status == null &&
            lprsCode == null &&
            yearF == null &&
            tech == null &&
            regF == null &&
            ops == null &&
            party == null &&
            !translated &&
            fulltext == null &&
            time == null &&
            citation == null &&
            value == null &&
            fields == null
        ) {
            // Callers get null rather than an object with every field absent.
            return null
        }
        return SearchFiltersDto(
            publicType = pubType,
            statusCode = status,
            lprs = lprsCode,
            year = yearF,
            translated = if (translated) true else null,
            tech = tech,
            region = regF,
            ops = ops,
            party = party,
            fulltext = fulltext,
            time = time,
            citation = citation,
            value = value,
            fields = fields,
        )
    }

    public companion object {
        /** At most this many field entries are sent on the wire. */
        public const val MAX_FIELD_ENTRIES: Int = 20

        /** Wire format expected by the search contract's date fields. */
        private val WIRE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

        /** Bare day for on-screen display (chips/labels), in the YYYY/M/D pattern. */
        private val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/M/d")

        /**
         * The wire form zero-pads the month and day, so month 3, day 7 gives "…0307". dayText
         * shows the same day as "…/3/7".
         */
        public fun wireDate(d: LocalDate): String = d.format(WIRE)

        public fun dayText(d: LocalDate): String = d.format(DAY)

        /** A span from five years before [today] up to [today]. */
        public fun recentFiveYears(today: LocalDate = LocalDate.now()): DateSpan = DateSpan(from = today.minusYears(5), to = today)
    }
}
