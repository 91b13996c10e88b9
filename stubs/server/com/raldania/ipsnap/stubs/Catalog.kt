package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * The shared data set of the stand-ins, read once from [dataDir] (stubs/data):
 * - patents.json: [Patent] records (79 Chinese, a few US/JP/KR/DE/EP family members);
 * - orgs.json: [Party] records, the organisations and individuals the patents name;
 * - taxonomy.json: IPC tree, CPC, 战新 (strnew) and 国民经济 (nec) code tables ([taxonomy], [label]);
 * - dictionaries.json: the `DictionariesResponse` served as is ([dictionaries]).
 *
 * Dates are `yyyyMMdd` text as on the wire. Everything here is read-only; per-user state lives in
 * the stand-ins. Party names are matched after [norm] (spaces and case ignored).
 */
class Catalog(dataDir: File) {
    /** One patent (or published application). Field names follow the app's PatentSummary/PatentDetailFields. */
    @Serializable
    data class Patent(
        val pid: String,
        val title: String,
        /** 1 invention application, 4 invention grant, 2 utility model, 3 design. */
        val publicType: String,
        /** fmzl / fmsq / syxx / wgzl for China, uspatent / jppatent / … for other offices. */
        val dbName: String,
        /** ISO-2 office of publication (CN, US, JP, KR, DE, EP). */
        val pubCountryCode: String,
        /** 10 valid, 20 lapsed, 21 expired, 22 pending (overdue), 30 pending; see dictionaries legalStatus. */
        val statusCode: String,
        /** Second-level legal status (授权, 实质审查, 未缴年费, 权利转移, …). */
        val lprs: String,
        val appNumber: String,
        val appDate: String,
        /** Publication numbers, newest first (grant B before application A). */
        val pubNumbers: List<String>,
        /** Date of the newest publication. */
        val pubDate: String,
        val firstPubDate: String? = null,
        val grantDate: String? = null,
        val estimatedMaturityDate: String? = null,
        val expireDate: String? = null,
        val applicants: List<String>,
        /** Current owners; empty while nothing is granted. */
        val patentees: List<String> = emptyList(),
        val inventors: List<String>,
        val agency: String? = null,
        /** IPC codes, main first. */
        val ipc: List<String> = emptyList(),
        val cpc: List<String> = emptyList(),
        /** 战新 big-class codes such as "5.2" (section = part before the dot). */
        val strnew: List<String> = emptyList(),
        /** 国民经济行业 code such as "C3841". */
        val nec: String? = null,
        /** Locarno class of a design. */
        val loc: String? = null,
        val abstract: String,
        val claims: List<String> = emptyList(),
        val description: Description? = null,
        val pages: Int = 0,
        val figures: Int = 0,
        /** Backward citations: publication numbers this patent cites. */
        val citations: List<String> = emptyList(),
        /** Other members of its simple family (numbers may lie outside the data set). */
        val family: List<FamilyRef> = emptyList(),
        val priority: List<PriorityRef> = emptyList(),
        /** `AssignmentDto` objects. */
        val assignments: List<JsonObject> = emptyList(),
        /** `LicenseDto` objects. */
        val licenses: List<JsonObject> = emptyList(),
        /** `SecurityInterestDto` objects. */
        val pledges: List<JsonObject> = emptyList(),
        /** `StandardDto` objects (a standard-essential patent has one). */
        val standards: List<JsonObject> = emptyList(),
        /** `AwardDto` objects. */
        val awards: List<JsonObject> = emptyList(),
        /** `AdversarialProceedingDto` objects. */
        val invalidations: List<JsonObject> = emptyList(),
        /** `LegalEventDto` objects, oldest first. */
        val legalEvents: List<JsonObject> = emptyList(),
    ) {
        /** Current owners, or the applicants while nothing is granted. */
        val owners: List<String> get() = patentees.ifEmpty { applicants }
        val mainIpc: String? get() = ipc.firstOrNull()
        val appYear: String get() = appDate.take(4)
        val isChinese: Boolean get() = pubCountryCode == "CN"
        /** Claims that cite no earlier claim. */
        val independentClaims: Int get() = claims.count { !it.startsWith("根据权利要求") }
    }

    @Serializable
    data class Description(val technicalField: String, val background: String, val content: String, val implementation: String)

    @Serializable
    data class FamilyRef(val pn: String, val country: String, val appDate: String)

    @Serializable
    data class PriorityRef(val number: String, val date: String)

    /** An applicant or owner. [type]: enterprise | university | institute | individual (dictionary applicantTypes). */
    @Serializable
    data class Party(
        val id: String,
        val name: String,
        val type: String,
        val country: String,
        /** GB/T 2260 province code (Chinese parties only). */
        val province: String? = null,
        val city: String? = null,
        val cityCode: String? = null,
        val address: String? = null,
        val unifiedSocialCreditCode: String? = null,
        val legalRepresentative: String? = null,
        val registeredCapital: String? = null,
        val incorporationDate: String? = null,
        /** 国民经济行业 code. */
        val industry: String? = null,
        val enterpriseTags: List<String> = emptyList(),
        val listedTickerCode: String? = null,
        val companyType: String? = null,
        val businessScope: String? = null,
        val shareholders: String? = null,
        val enName: String? = null,
    ) {
        val isIndividual: Boolean get() = type == "individual"
    }

    /**
     * The value model every stand-in shares (scores 0–100): [technical] from claims, classes,
     * figures, inventors, forward citations and 战新 membership; [legal] from legal status, type,
     * remaining life and invalidations survived; [economic] from family, licences, transfers,
     * pledges, standards and awards. [total] = 0.4 technical + 0.3 legal + 0.3 economic;
     * [estimatedValue] in yuan is 0 once the patent has lapsed; [highValue] from 70.
     */
    data class Value(val technical: Double, val legal: Double, val economic: Double, val total: Double, val estimatedValue: Double) {
        val highValue: Boolean get() = total >= 70
    }

    private val json = Json { ignoreUnknownKeys = true }
    private fun read(dataDir: File, name: String) = Json.parseToJsonElement(File(dataDir, name).readText()).jsonObject

    /** Every record, Chinese ones first, in file order. */
    val patents: List<Patent> = read(dataDir, "patents.json").getValue("items").jsonArray.map { json.decodeFromJsonElement<Patent>(it) }

    /** Every applicant/owner record (organisations and individuals). */
    val parties: List<Party> = read(dataDir, "orgs.json").getValue("items").jsonArray.map { json.decodeFromJsonElement<Party>(it) }

    /** taxonomy.json: `ipc` {sections, classes, subclasses, groups, legacySubclasses}, `cpc` {sections, classes, subclasses}, `strnew` {version, sections, bigClasses}, `nec` [{code,label}]. */
    val taxonomy: JsonObject = read(dataDir, "taxonomy.json")

    /** The `DictionariesResponse` JSON. */
    val dictionaries: JsonObject = read(dataDir, "dictionaries.json")

    /** Organisations only (no individuals). */
    val orgs: List<Party> get() = parties.filter { !it.isIndividual }

    private val byKey: Map<String, Patent> = buildMap {
        for (p in patents) {
            (listOf(p.pid, p.appNumber) + p.pubNumbers).forEach { put(numberKey(it), p) }
        }
    }
    private val partyByName = parties.flatMap { p -> listOfNotNull(p.name, p.enName).map { norm(it) to p } }.toMap()
    private val labels: Map<String, Map<String, String>> = buildMap {
        fun codes(el: kotlinx.serialization.json.JsonElement?, name: String = "label") =
            el?.jsonArray.orEmpty().associate { it.jsonObject.text("code").orEmpty() to (it.jsonObject.text(name) ?: "") }
        val ipc = taxonomy.getValue("ipc").jsonObject
        put("ipc", listOf("sections", "classes", "subclasses", "groups").flatMap { codes(ipc[it]).toList() }.toMap())
        val cpc = taxonomy.getValue("cpc").jsonObject
        put("cpc", listOf("sections", "classes", "subclasses").flatMap { codes(cpc[it], "name").toList() }.toMap())
        val strnew = taxonomy.getValue("strnew").jsonObject
        put("strnew", codes(strnew["sections"]) + codes(strnew["bigClasses"]))
        put("nec", codes(taxonomy["nec"]))
        put("geo", codes(dictionaries["provinces"]) + codes(dictionaries["countries"]))
    }

    /** A patent by pid, application number or any publication number (case, dots and spaces ignored). */
    fun patent(key: String): Patent? = byKey[numberKey(key)]

    /** Patents whose applicants or owners include [name]: equal after [norm] when [exact], else containing it. */
    fun byParty(name: String, exact: Boolean = true): List<Patent> {
        val n = norm(name)
        if (n.isEmpty()) return emptyList()
        return patents.filter { p -> (p.applicants + p.patentees).any { if (exact) norm(it) == n else n in norm(it) } }
    }

    /** Patents naming [name] among the inventors (exact after [norm]). */
    fun byInventor(name: String): List<Patent> = norm(name).let { n -> patents.filter { p -> p.inventors.any { norm(it) == n } } }

    /**
     * Patents classified under [code] on [axis]: "ipc"/"cpc" (prefix of any code, `/` kept),
     * "strnew" ("5" or "5.2"), "nec" (prefix, "C" … "C3841"), "geo" (first applicant's province
     * code, or its ISO-2 country).
     */
    fun byTaxonomy(axis: String, code: String, among: List<Patent> = patents): List<Patent> = among.filter { codesOf(it, axis).any { c -> matches(axis, c, code) } }

    /** The codes a patent carries on [axis] (see [byTaxonomy]; "geo" gives province code or country). */
    fun codesOf(p: Patent, axis: String): List<String> = when (axis) {
        "ipc" -> p.ipc
        "cpc" -> p.cpc
        "strnew" -> p.strnew
        "nec" -> listOfNotNull(p.nec)
        "geo" -> listOfNotNull(party(p.applicants.first())?.let { it.province ?: it.country })
        else -> emptyList()
    }

    private fun matches(axis: String, have: String, want: String): Boolean = when (axis) {
        "strnew" -> have == want || have.startsWith("$want.")
        "geo" -> have.equals(want, ignoreCase = true)
        else -> have.replace(" ", "").startsWith(want.replace(" ", ""), ignoreCase = true)
    }

    /**
     * Records in a patent-office scope of the app's DbScope keys: "cn", "us", "jp", "kr", "de", "ep",
     * "wo", "gb", "fr", "ch", "ru", "other" (none of these), "global" (all).
     */
    fun scope(dbScope: String?): List<Patent> = when (val s = dbScope?.lowercase().orEmpty()) {
        "", "global" -> patents
        "other" -> patents.filter { it.pubCountryCode !in OFFICES }
        else -> patents.filter { it.pubCountryCode.equals(s, ignoreCase = true) }
    }

    /** The party record named [name] (Chinese or English name, after [norm]); null for unknown names. */
    fun party(name: String): Party? = partyByName[norm(name)]

    /** Parties whose name or English name contains [keyword] (after [norm]). */
    fun searchParties(keyword: String): List<Party> =
        norm(keyword).let { k -> if (k.isEmpty()) emptyList() else parties.filter { p -> listOfNotNull(p.name, p.enName).any { k in norm(it) } } }

    /** Records citing [p] (their citations name one of its publication numbers). */
    fun citedBy(p: Patent): List<Patent> = patents.filter { q -> q.citations.any { it in p.pubNumbers } }

    /** Counts of [keys] over [among], most frequent first (ties by key). */
    fun countBy(among: List<Patent>, keys: (Patent) -> List<String>): List<Pair<String, Int>> =
        among.flatMap { p -> keys(p).distinct() }.groupingBy { it }.eachCount().toList()
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first })

    /** The name of [code] on [axis] ("ipc", "cpc", "strnew", "nec", "geo"), or null. */
    fun label(axis: String, code: String): String? = labels[axis]?.get(code)?.takeIf { it.isNotEmpty() }

    /** The dictionary label of a status code (10 有效 …). */
    fun statusLabel(code: String): String? =
        dictionaries.getValue("legalStatus").jsonObject.getValue("statusCodes").jsonArray
            .firstOrNull { it.jsonObject.text("code") == code }?.jsonObject?.text("label")

    /** The [Value] of [p] as of [today] (China time by default). */
    fun value(p: Patent, today: LocalDate = today()): Value {
        val cited = citedBy(p).size
        val inForce = p.statusCode == "10"
        val lapsed = p.statusCode == "20" || p.statusCode == "21"
        val maturity = date(p.estimatedMaturityDate)
        val lifeLeft = if (lapsed || maturity == null) 0.0
            else (ChronoUnit.DAYS.between(today, maturity).coerceAtLeast(0) / 365.0 / term(p)).coerceIn(0.0, 1.0)
        val technical = 20.0 + 2.5 * minOf(p.claims.size, 10) + 4 * minOf(p.ipc.size, 3) + 6 * minOf(cited, 4) +
            2 * minOf(p.inventors.size, 4) + (if (p.strnew.isNotEmpty()) 6 else 0) + minOf(p.figures, 5)
        val legal = (when (p.statusCode) { "10" -> 50.0; "30" -> 35.0; "22" -> 22.0; else -> 8.0 }) +
            (when (p.publicType) { "4" -> 15.0; "1" -> 8.0; "2" -> 6.0; else -> 3.0 }) + 25 * lifeLeft +
            minOf(p.independentClaims, 3) * 2 + p.invalidations.count { "维持" in (it.text("decisionResult") ?: "") } * 5
        val economic = 25.0 + 8 * minOf(p.family.size, 3) + 10 * minOf(p.licenses.size, 2) + 8 * minOf(p.assignments.size, 2) +
            6 * minOf(p.pledges.size, 2) + 15 * minOf(p.standards.size, 1) + 10 * minOf(p.awards.size, 1) +
            (if (party(p.applicants.first())?.type == "enterprise") 6 else 0) + (if (inForce) 5 else 0)
        val t = technical.coerceIn(0.0, 100.0)
        val l = legal.coerceIn(0.0, 100.0)
        val e = economic.coerceIn(0.0, 100.0)
        val total = round1(0.4 * t + 0.3 * l + 0.3 * e)
        val base = when (p.publicType) { "4" -> 600_000.0; "1" -> 200_000.0; "2" -> 120_000.0; else -> 50_000.0 }
        val money = if (lapsed) 0.0 else Math.round(base * (total / 60.0) * (total / 60.0) * (0.3 + 0.7 * lifeLeft) *
            (1 + 0.25 * minOf(p.family.size, 3)) / 1000.0) * 1000.0
        return Value(round1(t), round1(l), round1(e), total, money)
    }

    /**
     * The `PatentSummary` JSON of [p] (list rows, typeahead, novelty hits, enterprise patents…);
     * `patentValue` and `highValueFlag` come from [value]. [highlight] terms are marked in
     * `titleHighlights` (UTF-16 start/length of each occurrence).
     */
    fun summary(p: Patent, highlight: List<String> = emptyList()): JsonObject {
        val v = value(p)
        return buildJsonObject {
            put("pid", p.pid)
            put("title", p.title)
            put("publicType", p.publicType)
            put("statusCode", p.statusCode)
            put("legalStatusText", p.lprs)
            putJsonArray("appNumber") { add(p.appNumber) }
            put("appDate", p.appDate)
            putJsonArray("pubNumber") { p.pubNumbers.forEach { add(it) } }
            put("pubDate", p.pubDate)
            putJsonArray("applicantName") { p.applicants.forEach { add(it) } }
            putJsonArray("inventorName") { p.inventors.forEach { add(it) } }
            putJsonArray("patentee") { p.patentees.forEach { add(it) } }
            put("dbName", p.dbName)
            put("pubCountryCode", p.pubCountryCode)
            put("draws", null as String?)
            put("primaryPatentee", p.owners.first())
            put("patentValue", v.total.toString())
            put("highValueFlag", if (v.highValue) "1" else "0")
            put("estimatedMaturityDate", p.estimatedMaturityDate)
            putJsonArray("titleHighlights") {
                for (term in highlight.filter { it.isNotBlank() }) {
                    var at = p.title.indexOf(term, ignoreCase = true)
                    while (at >= 0) {
                        add(buildJsonObject { put("start", at); put("length", term.length) })
                        at = p.title.indexOf(term, at + term.length, ignoreCase = true)
                    }
                }
            }
        }
    }

    companion object {
        /** Offices with a scope of their own in the app's DbScope. */
        val OFFICES = setOf("CN", "US", "JP", "GB", "DE", "FR", "CH", "RU", "KR", "EP", "WO")
        val DAY: DateTimeFormatter = DateTimeFormatter.BASIC_ISO_DATE

        /** Name key: no spaces (half or full width), lower case. */
        fun norm(s: String): String = s.trim().replace(" ", "").replace("　", "").lowercase()

        /** Number key: letters and digits only, upper case ("CN202110012345.6" → "CN2021100123456"). */
        fun numberKey(s: String): String = s.filter { it.isLetterOrDigit() }.uppercase()

        /** A `yyyyMMdd` or `yyyy-MM-dd` date, or null. */
        fun date(s: String?): LocalDate? = s?.filter { it.isDigit() }?.takeIf { it.length == 8 }?.let { runCatching { LocalDate.parse(it, DAY) }.getOrNull() }

        fun today(): LocalDate = LocalDate.now(ZoneId.of("Asia/Shanghai"))

        /** Term in years: invention 20, utility 10, design 15 (10 if filed before 2021-06-01). */
        fun term(p: Patent): Int = when (p.publicType) {
            "1", "4" -> 20
            "2" -> 10
            else -> if (p.appDate >= "20210601") 15 else 10
        }

        private fun round1(d: Double) = Math.round(d * 10) / 10.0
    }
}
