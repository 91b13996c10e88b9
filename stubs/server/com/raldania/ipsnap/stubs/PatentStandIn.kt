package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.Catalog.Companion.norm
import com.raldania.ipsnap.stubs.Catalog.Companion.numberKey
import com.raldania.ipsnap.stubs.Catalog.Patent
import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Patent routes of the backend stand-in, worked on the shared [Catalog]:
 * - `patents/search`: `q` terms (all must occur in title, abstract, parties or numbers), the
 *   filters object and `regions` (offices), `order`, `from`/`size` paging, `titleHighlights`.
 *   Gate `patent:search` from the plan table: each new search (from = 0) counts one use per
 *   China-time day; past max → 429 rate_limited {period, max}. A plan without
 *   `patent:search:advanced` sees Chinese records only, the first [FREE_WINDOW] rows of a result
 *   (hasMore false, total the whole count) and gets 403 not_entitled for filters beyond
 *   type/status/lprs/year/patentee.
 * - `patents/analysis` (counts per dimension) and `patents/analysis/as3` (pairs of dimensions)
 *   over the same matching set; `patents/list-export` (`patent:export`, at most [EXPORT_MAX] rows).
 * - `patents/detail`: `results[0]` + `deep` {locked unless `patent:detail:deep`, counts}.
 * - `patents/typeahead`, `patents/novelty` (character-pair overlap), `patents/valuation/basic|
 *   detailed` ([Catalog.value]; detailed needs `patent:valuation:detailed`), `patents/transfer`
 *   (`patent:transfer`: organisations sharing IPC subclasses).
 * - Public: `public/dictionaries`, `public/ipc-tree`, `public/hot-searches?scene=patent` (queries
 *   searched while the server runs, then frequent title words).
 */
class PatentStandIn(private val server: StubServer, private val backend: Backend) {
    companion object {
        /** Rows a plan without `patent:search:advanced` may see of one result. */
        const val FREE_WINDOW = 10
        const val EXPORT_MAX = 100
        private val CHINA = ZoneId.of("Asia/Shanghai")
        /** Title words too common to be a hot term. */
        private val STOP = listOf("一种", "及其", "方法", "装置", "系统", "结构", "制备", "基于", "用于", "应用", "的", "及", "和", "与", "中", "在", "其", "下")
    }

    private val catalog get() = server.catalog
    private val plans: JsonObject = Json.parseToJsonElement(File(server.dataDir, "plans.json").readText()).jsonObject

    /** Searches per normalised query while the server runs (hot searches). */
    val searchCounts = ConcurrentHashMap<String, Int>()

    /** The day each user's `patent:search` count belongs to; a new day starts it again from 0. */
    private val countedDay = ConcurrentHashMap<String, LocalDate>()

    init {
        server.route("GET", "/functions/v1/app-api/public/dictionaries") { StubServer.json(200, catalog.dictionaries) }
        server.route("GET", "/functions/v1/app-api/public/ipc-tree") {
            val ipc = catalog.taxonomy.getValue("ipc").jsonObject
            StubServer.json(200, JsonObject(ipc.filterKeys { it != "groups" }))
        }
        server.route("GET", "/functions/v1/app-api/public/hot-searches") { call ->
            StubServer.json(200, buildJsonObject { putJsonArray("terms") { hotTerms(call.query["scene"]).forEach { add(it) } } })
        }
        backend.route("POST", "patents/search") { call, user -> search(user.id, call.json()) }
        backend.route("POST", "patents/analysis") { call, user -> analysis(user.id, call.json()) }
        backend.route("POST", "patents/analysis/as3") { call, user -> analysisAs3(user.id, call.json()) }
        backend.route("POST", "patents/list-export") { call, user -> export(user.id, call.json()) }
        backend.route("POST", "patents/detail") { call, user -> detail(user.id, call.json().text("pid").orEmpty()) }
        backend.route("POST", "patents/typeahead") { call, _ ->
            val body = call.json()
            val term = body.text("term")?.trim().orEmpty()
            val size = body.text("size")?.toIntOrNull() ?: 5
            val hits = if (term.isEmpty()) emptyList() else rank(catalog.scope("cn"), terms(term))
            StubServer.json(200, buildJsonObject { put("items", JsonArray(hits.take(size).map { catalog.summary(it, terms(term)) })) })
        }
        backend.route("POST", "patents/novelty") { call, _ -> novelty(call.json()) }
        backend.route("GET", "patents/valuation/(basic|detailed)") { call, user ->
            valuation(user.id, call.groups[0] == "detailed", call.query["pns"].orEmpty())
        }
        backend.route("POST", "patents/transfer") { call, user -> transfer(user.id, call.json().text("pn").orEmpty()) }
    }

    // ── gates ────────────────────────────────────────────────────────────────

    private fun plan(userId: String): JsonObject = plans[backend.tierOf(userId)]?.jsonObject ?: JsonObject(emptyMap())

    private fun entitled(userId: String, permission: String) = permission in plan(userId)

    /** Counts one use of [permission], or the error reply when the plan refuses it or its quota is spent. */
    private fun use(userId: String, permission: String, feature: String): StubServer.Reply? {
        val plan = plan(userId)
        if (permission !in plan) return StubServer.apiError(403, "not_entitled", "${feature}需要会员")
        val limit = plan[permission] as? JsonObject
        val key = userId to permission
        val today = LocalDate.now(CHINA)
        if (limit?.text("period") == "daily") countedDay.put(userId, today)?.let { if (it != today) backend.used.remove(key) }
        val max = limit?.text("max")?.toInt()
        if (max != null && (backend.used[key] ?: 0) >= max) {
            return StubServer.apiError(429, "rate_limited", "${feature}次数已用完", buildJsonObject {
                put("period", limit.text("period"))
                put("max", max)
            })
        }
        backend.used.merge(key, 1, Int::plus)
        return null
    }

    // ── search ───────────────────────────────────────────────────────────────

    /** The request's q split at spaces. */
    private fun terms(q: String?): List<String> = q.orEmpty().split(Regex("\\s+")).filter { it.isNotEmpty() }

    private fun haystack(p: Patent) = listOf(p.title, p.abstract) + p.applicants + p.patentees + p.inventors

    private fun matchesTerm(p: Patent, t: String): Boolean =
        haystack(p).any { it.contains(t, ignoreCase = true) } ||
            numberKey(t).let { k -> k.length >= 4 && (listOf(p.appNumber, p.pid) + p.pubNumbers).any { k in numberKey(it) } }

    /** Relevance: title hits weigh 3, parties 2, abstract 1. */
    private fun relevance(p: Patent, terms: List<String>): Int = terms.sumOf { t ->
        3 * p.title.windowedCount(t) + p.abstract.windowedCount(t) + 2 * (p.applicants + p.patentees).count { it.contains(t, true) }
    }

    private fun String.windowedCount(t: String): Int = if (t.isEmpty()) 0 else split(t, ignoreCase = true).size - 1

    /** Records holding every term, most relevant first (ties: newest filing first). */
    private fun rank(among: List<Patent>, terms: List<String>): List<Patent> =
        among.filter { p -> terms.all { matchesTerm(p, it) } }
            .sortedWith(compareByDescending<Patent> { relevance(it, terms) }.thenByDescending { it.appDate })

    /** Filters the app sends that a plan without `patent:search:advanced` may use. */
    private val basicFilters = setOf("publicType", "statusCode", "lprs", "year")

    private fun isAdvanced(body: JsonObject): Boolean {
        val filters = body.obj("filters") ?: JsonObject(emptyMap())
        val party = filters.obj("party")
        val partyAdvanced = party != null && party.keys.any { it != "patentee" && it != "patenteeExact" }
        return body.strings("regions").isNotEmpty() || partyAdvanced ||
            filters.keys.any { it !in basicFilters && it != "party" && filters[it] !is JsonNull }
    }

    /** The records a search of [body] matches for [userId] (scope, q, filters, regions), in [order]. */
    private fun matching(userId: String, body: JsonObject): List<Patent> {
        val among = if (entitled(userId, "patent:search:advanced")) catalog.patents else catalog.scope("cn")
        val q = terms(body.text("q"))
        val filters = body.obj("filters") ?: JsonObject(emptyMap())
        val regions = body.strings("regions").map { it.uppercase() }
        val hits = rank(among, q).filter { p -> (regions.isEmpty() || p.pubCountryCode in regions) && filter(p, filters) }
        return when (body.text("order")?.takeIf { it.isNotBlank() }) {
            "appDate:desc" -> hits.sortedByDescending { it.appDate }
            "appDate:asc" -> hits.sortedBy { it.appDate }
            "pubDate:desc" -> hits.sortedByDescending { it.pubDate }
            "pubDate:asc" -> hits.sortedBy { it.pubDate }
            "value:desc" -> hits.sortedByDescending { catalog.value(it).total }
            "cited:desc" -> hits.sortedByDescending { catalog.citedBy(it).size }
            else -> if (q.isEmpty()) hits.sortedByDescending { it.appDate } else hits
        }
    }

    /** Whether [p] passes the `filters` object (SearchFiltersDto). */
    private fun filter(p: Patent, f: JsonObject): Boolean {
        f.text("publicType")?.let { if (p.publicType != it) return false }
        f.text("statusCode")?.let { if (p.statusCode != it) return false }
        f.text("lprs")?.let { if (p.lprs != it) return false }
        f.text("year")?.let { if (p.appYear != it) return false }
        f.obj("tech")?.let { t ->
            for ((key, axis) in listOf("ipc" to "ipc", "cpc" to "cpc", "strNew" to "strnew", "nec" to "nec")) {
                val codes = t.strings(key)
                if (codes.isNotEmpty() && codes.none { catalog.byTaxonomy(axis, it, listOf(p)).isNotEmpty() }) return false
            }
        }
        f.obj("region")?.let { r ->
            val first = catalog.party(p.applicants.first())
            val pubCountry = r.strings("pubCountry")
            if (pubCountry.isNotEmpty() && pubCountry.none { it.equals(p.pubCountryCode, true) }) return false
            val country = r.strings("country")
            if (country.isNotEmpty() && country.none { it.equals(first?.country, true) }) return false
            val province = r.strings("province")
            if (province.isNotEmpty() && first?.province !in province) return false
            r.text("city")?.takeIf { it.isNotBlank() }?.let { if (first?.city?.contains(it) != true) return false }
        }
        f.obj("party")?.let { party ->
            fun has(names: List<String>, key: String) = party.text(key)?.takeIf { it.isNotEmpty() }?.let { w -> names.any { norm(w) in norm(it) } } ?: true
            if (!has(p.owners, "patentee") || !has(p.applicants, "applicant") || !has(p.inventors, "inventor") || !has(listOfNotNull(p.agency), "agency")) return false
            party.text("patenteeExact")?.takeIf { it.isNotEmpty() }?.let { w -> if (p.owners.none { norm(it) == norm(w) }) return false }
            val types = party.strings("applicantType")
            if (types.isNotEmpty() && p.applicants.none { catalog.party(it)?.type in types }) return false
        }
        f.obj("fulltext")?.let { ft ->
            val query = ft.text("query").orEmpty()
            val text = when (ft.text("scope")) {
                "claims" -> p.claims.joinToString("\n")
                "description" -> p.description?.run { listOf(technicalField, background, content, implementation).joinToString("\n") }.orEmpty()
                else -> p.abstract
            }
            if (terms(query).any { !text.contains(it, true) }) return false
        }
        f.obj("time")?.let { t ->
            for ((key, value) in listOf("appDate" to p.appDate, "pubDate" to p.pubDate, "grantDate" to p.grantDate)) {
                val span = t.obj(key) ?: continue
                if (!inSpan(value, span.text("from"), span.text("to"))) return false
            }
        }
        f.obj("citation")?.let { c ->
            if (!inRange(catalog.citedBy(p).size, c.obj("cited"))) return false
            if (!inRange(p.family.size + 1, c.obj("family"))) return false
            if (!inRange(p.family.count { it.country != "CN" }, c.obj("overseasFamily"))) return false
        }
        f.obj("value")?.obj("overall")?.let { if (!inRange(catalog.value(p).total.toInt(), it)) return false }
        f.obj("ops")?.let { o ->
            for ((key, n) in listOf("transfer" to p.assignments.size, "license" to p.licenses.size, "pledge" to p.pledges.size, "preservation" to 0)) {
                if (!inRange(n, o.obj(key))) return false
            }
            if (o["sep"]?.jsonPrimitive?.booleanOrNull == true && p.standards.isEmpty()) return false
        }
        f.array("fields")?.forEach { e -> if (!field(p, e.jsonObject)) return false }
        return true
    }

    /** One `SearchFieldEntry` of the field registry (keys of dictionaries.json searchFields). */
    private fun field(p: Patent, e: JsonObject): Boolean {
        val text = e.text("text")?.trim()
        fun contains(values: List<String>) = text == null || values.any { norm(text) in norm(it) }
        return when (e.text("key")) {
            "title" -> contains(listOf(p.title))
            "abstract" -> contains(listOf(p.abstract))
            "claims" -> contains(p.claims)
            "appNumber" -> text == null || numberKey(text) == numberKey(p.appNumber)
            "pubNumber" -> text == null || p.pubNumbers.any { numberKey(it) == numberKey(text) }
            "priorityNumber" -> text == null || p.priority.any { numberKey(it.number) == numberKey(text) }
            "applicant" -> contains(p.applicants)
            "patentee" -> contains(p.owners)
            "inventor" -> contains(p.inventors)
            "agency" -> contains(listOfNotNull(p.agency))
            "ipc", "cpc", "nec" -> text == null || catalog.byTaxonomy(e.text("key")!!, text, listOf(p)).isNotEmpty()
            "claimsCount" -> inRange(p.claims.size, e.obj("range"))
            "inventorCount" -> inRange(p.inventors.size, e.obj("range"))
            "citedCount" -> inRange(catalog.citedBy(p).size, e.obj("range"))
            "familySize" -> inRange(p.family.size + 1, e.obj("range"))
            "appDate", "pubDate", "grantDate" -> {
                val value = when (e.text("key")) { "appDate" -> p.appDate; "pubDate" -> p.pubDate; else -> p.grantDate }
                inSpan(value, e.obj("dateRange")?.text("from"), e.obj("dateRange")?.text("to"))
            }
            "transferred" -> p.assignments.isNotEmpty()
            "licensed" -> p.licenses.isNotEmpty()
            "pledged" -> p.pledges.isNotEmpty()
            "sep" -> p.standards.isNotEmpty()
            "invalidated" -> p.invalidations.isNotEmpty()
            else -> true
        }
    }

    private fun inRange(n: Int, r: JsonObject?): Boolean {
        if (r == null) return true
        val min = r.text("min")?.toIntOrNull()
        val max = r.text("max")?.toIntOrNull()
        return (min == null || n >= min) && (max == null || n <= max)
    }

    private fun inSpan(date: String?, from: String?, to: String?): Boolean {
        if (from.isNullOrBlank() && to.isNullOrBlank()) return true
        if (date == null) return false
        return (from.isNullOrBlank() || date >= from.filter { it.isDigit() }) && (to.isNullOrBlank() || date <= to.filter { it.isDigit() })
    }

    private fun search(userId: String, body: JsonObject): StubServer.Reply {
        val from = body.text("from")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val size = (body.text("size")?.toIntOrNull() ?: 10).coerceIn(0, 100)
        val advanced = entitled(userId, "patent:search:advanced")
        if (!advanced && isAdvanced(body)) return StubServer.apiError(403, "not_entitled", "高级筛选需要会员")
        if (from == 0) use(userId, "patent:search", "专利查询")?.let { return it }
        val hits = matching(userId, body)
        val q = body.text("q")?.trim().orEmpty()
        if (from == 0 && q.isNotEmpty()) searchCounts.merge(q, 1, Int::plus)
        val window = if (advanced) hits.size else minOf(hits.size, FREE_WINDOW)
        val page = hits.subList(minOf(from, window), minOf(from + size, window))
        val marks = if (body["highlight"]?.jsonPrimitive?.booleanOrNull == true) terms(q) else emptyList()
        return StubServer.json(200, buildJsonObject {
            put("total", hits.size)
            put("from", from)
            put("size", page.size)
            put("hasMore", from + page.size < window)
            put("items", JsonArray(page.map { catalog.summary(it, marks) }))
        })
    }

    // ── analysis and export ──────────────────────────────────────────────────

    /** Values of [p] on an analysis dimension (the app asks publicType, appDateYear, statusCode, lprs). */
    private fun dimension(p: Patent, dim: String): List<String> = when (dim) {
        "publicType" -> listOf(p.publicType)
        "appDateYear", "appYear" -> listOf(p.appYear)
        "pubDateYear" -> listOf(p.pubDate.take(4))
        "statusCode" -> listOf(p.statusCode)
        "lprs" -> listOf(p.lprs)
        "ipc", "ipcSubclass" -> p.ipc.map { it.take(4) }.distinct()
        "ipcClass" -> p.ipc.map { it.take(3) }.distinct()
        "ipcMain" -> listOfNotNull(p.mainIpc)
        "cpc" -> p.cpc.map { it.take(4) }.distinct()
        "strnew", "strNew" -> p.strnew
        "nec" -> listOfNotNull(p.nec)
        "applicant", "applicantName" -> p.applicants
        "patentee" -> p.owners
        "inventor", "inventorName" -> p.inventors
        "agency" -> listOfNotNull(p.agency)
        "country", "pubCountryCode" -> listOf(p.pubCountryCode)
        "province" -> listOfNotNull(catalog.party(p.applicants.first())?.province)
        "applicantType" -> p.applicants.mapNotNull { catalog.party(it)?.type }.distinct()
        else -> emptyList()
    }

    private fun meta(hits: List<Patent>, body: JsonObject, truncated: Boolean) = buildJsonObject {
        put("denominator", hits.size.toDouble())
        putJsonObject("scope") {
            putJsonArray("databases") { hits.map { it.dbName }.distinct().sorted().forEach { add(it) } }
            put("query", body.text("q"))
        }
        put("truncated", truncated)
        put("truncationNote", if (truncated) "仅返回件数最多的前 ${body.text("size") ?: "若干"} 项" else null)
        put("coverageNote", null as String?)
        put("asOf", LocalDate.now(CHINA).toString())
    }

    private fun analysis(userId: String, body: JsonObject): StubServer.Reply {
        val hits = matching(userId, body)
        val size = body.text("size")?.toIntOrNull() ?: 10
        var truncated = false
        val results = body.strings("analysisList").map { dim ->
            val counts = catalog.countBy(hits) { dimension(it, dim) }
            if (counts.size > size) truncated = true
            buildJsonObject {
                put("analysisCol", dim)
                putJsonObject("list") { counts.take(size).forEach { (k, n) -> put(k, n.toDouble()) } }
            }
        }
        return StubServer.json(200, buildJsonObject {
            put("total", hits.size.toDouble())
            put("results", JsonArray(results))
            put("meta", meta(hits, body, truncated))
            put("status", if (hits.isEmpty()) "empty" else "success")
        })
    }

    private fun analysisAs3(userId: String, body: JsonObject): StubServer.Reply {
        val first = body.text("firstDimension").orEmpty()
        val second = body.text("secondDimension").orEmpty()
        if (first.isEmpty() || second.isEmpty()) return StubServer.apiError(400, "invalid_request", "firstDimension and secondDimension are required")
        val firstOnly = body.strings("firstDimensionFilter")
        val secondOnly = body.strings("secondDimensionFilter")
        val hits = matching(userId, body)
        val size = body.text("size")?.toIntOrNull() ?: 100
        val pairs = catalog.countBy(hits) { p ->
            dimension(p, first).filter { firstOnly.isEmpty() || it in firstOnly }.flatMap { a ->
                dimension(p, second).filter { secondOnly.isEmpty() || it in secondOnly }.map { b -> "$a\u0000$b" }
            }
        }
        return StubServer.json(200, buildJsonObject {
            put("total", hits.size.toDouble())
            put("firstDimension", first)
            put("secondDimension", second)
            putJsonArray("analysisList") {
                pairs.take(size).forEach { (key, n) ->
                    val (a, b) = key.split('\u0000')
                    add(buildJsonObject { put("firstDimensionValue", a); put("secondDimensionValue", b); put("analysisValue", n.toString()) })
                }
            }
            put("meta", meta(hits, body, pairs.size > size))
            put("status", if (hits.isEmpty()) "empty" else "success")
        })
    }

    private fun export(userId: String, body: JsonObject): StubServer.Reply {
        if (!entitled(userId, "patent:export")) return StubServer.apiError(403, "not_entitled", "查询结果导出需要会员")
        val hits = matching(userId, body)
        val limit = (body.text("limit")?.toIntOrNull() ?: EXPORT_MAX).coerceIn(0, EXPORT_MAX)
        val rows = hits.take(limit)
        fun cell(s: String?) = s.orEmpty().let { if (it.any { c -> c == ',' || c == '"' || c == '\n' }) "\"" + it.replace("\"", "\"\"") + "\"" else it }
        val csv = buildString {
            append("序号,标题,申请号,申请日,公开（公告）号,公开（公告）日,申请人,当前权利人,发明人,IPC主分类,专利类型,法律状态,价值度\n")
            val types = mapOf("1" to "发明申请", "2" to "实用新型", "3" to "外观设计", "4" to "发明授权")
            rows.forEachIndexed { i, p ->
                listOf((i + 1).toString(), p.title, p.appNumber, p.appDate, p.pubNumbers.first(), p.pubDate, p.applicants.joinToString("; "),
                    p.owners.joinToString("; "), p.inventors.joinToString("; "), p.mainIpc, types[p.publicType],
                    catalog.statusLabel(p.statusCode) + "（" + p.lprs + "）", catalog.value(p).total.toString())
                    .joinTo(this, ",") { cell(it) }
                append('\n')
            }
        }
        val stamp = LocalDateTime.now(CHINA).format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"))
        return StubServer.json(200, buildJsonObject {
            put("filename", "专利检索结果_$stamp.csv")
            put("rowCount", rows.size)
            put("total", hits.size)
            put("csv", csv)
        })
    }

    // ── detail ───────────────────────────────────────────────────────────────

    private fun detail(userId: String, pid: String): StubServer.Reply {
        val p = catalog.patent(pid) ?: return StubServer.json(200, buildJsonObject {
            put("status", "empty")
            put("results", JsonArray(emptyList()))
        })
        val locked = !entitled(userId, "patent:detail:deep")
        val cited = catalog.citedBy(p)
        val familyRecords = p.family.mapNotNull { catalog.patent(it.pn) }
        val familyCited = familyRecords.flatMap { catalog.citedBy(it) }.distinct() - setOf(p)
        val counts = linkedMapOf(
            "forwardCitations" to cited.size + familyCited.size, "family" to p.family.size, "divisionals" to 0,
            "assignments" to p.assignments.size, "licenses" to p.licenses.size, "securityInterests" to p.pledges.size,
            "litigations" to p.invalidations.size, "standards" to p.standards.size, "awards" to p.awards.size,
        )
        fun citation(q: Patent) = buildJsonObject {
            putJsonArray("publicationNumbers") { add(q.pubNumbers.last()) }
            putJsonArray("applicants") { q.applicants.forEach { add(it) } }
            put("citationSource", "审查员引证")
        }
        fun parties(names: List<String>) = JsonArray(names.map { n ->
            buildJsonObject { put("name", n); put("unifiedSocialCreditCode", catalog.party(n)?.unifiedSocialCreditCode) }
        })
        val first = catalog.party(p.applicants.first())
        val fields = buildJsonObject {
            put("pid", p.pid)
            put("title", p.title)
            put("publicType", p.publicType)
            put("dbName", p.dbName)
            put("statusCode", p.statusCode)
            put("legalStatusText", p.lprs)
            putJsonArray("appNumber") { add(p.appNumber) }
            put("appDate", p.appDate)
            putJsonArray("pubNumber") { p.pubNumbers.forEach { add(it) } }
            put("pubDate", p.pubDate)
            put("receivingOffice", p.pubCountryCode)
            put("countryName", catalog.label("geo", p.pubCountryCode))
            putJsonArray("ipc") { p.ipc.forEach { add(it) } }
            putJsonArray("cpc") { p.cpc.forEach { add(it) } }
            putJsonArray("priorityNo") { p.priority.forEach { add(JsonArray(listOf(JsonPrimitive(it.number)))) } }
            putJsonArray("priority") { p.priority.forEach { add(JsonArray(listOf(JsonPrimitive(it.date)))) } }
            putJsonArray("patentee") { p.patentees.forEach { add(it) } }
            putJsonArray("applicantName") { p.applicants.forEach { add(it) } }
            putJsonArray("applicantType") { p.applicants.forEach { add(catalog.party(it)?.type ?: "individual") } }
            putJsonArray("inventorName") { p.inventors.forEach { add(it) } }
            put("agencyName", p.agency)
            put("address", first?.address)
            put("applicants", parties(p.applicants))
            put("owners", parties(p.patentees))
            put("abstractText", p.abstract)
            put("claimsPath", claimsXml(p.claims).takeIf { p.claims.isNotEmpty() })
            put("instrPath", p.description?.let { descriptionXml(it) })
            put("cnTechnicalField", p.description?.technicalField)
            put("cnBackgroundTechnology", p.description?.background)
            put("cnInventionContent", p.description?.content)
            put("cnImplementationMode", p.description?.implementation)
            put("simpleFamilyQuantity", (p.family.size + 1).toString())
            putJsonArray("simpleFamilyCountry") { (listOf(p.pubCountryCode) + p.family.map { it.country }).distinct().forEach { add(it) } }
            putJsonArray("foreignFamilyByCountry") {
                p.family.filter { it.country != "CN" }.groupingBy { it.country }.eachCount().forEach { (c, n) ->
                    add(buildJsonObject { put("country", c); put("applicationCount", n.toString()) })
                }
            }
            if (!locked) {
                putJsonArray("simpleFamily") {
                    p.family.forEach { f -> add(buildJsonObject { put("filingDate", f.appDate); putJsonArray("publicationNumbers") { add(f.pn) } }) }
                }
                put("forwardCitations", JsonArray(cited.map { citation(it) }))
                put("familyForwardCitations", JsonArray(familyCited.map { citation(it) }))
                put("assignments", JsonArray(p.assignments))
                put("licenses", JsonArray(p.licenses))
                put("securityInterests", JsonArray(p.pledges))
                put("invalidationProceedings", JsonArray(p.invalidations))
                put("standards", JsonArray(p.standards))
                put("awards", JsonArray(p.awards))
            }
            put("grantDate", p.grantDate)
            put("expireDate", p.expireDate)
            put("estimatedMaturityDate", p.estimatedMaturityDate)
            put("legalEvents", JsonArray(p.legalEvents))
        }
        return StubServer.json(200, buildJsonObject {
            put("status", "success")
            put("results", JsonArray(listOf(fields)))
            putJsonObject("deep") {
                put("locked", locked)
                put("permission", "patent:detail:deep")
                putJsonObject("counts") { counts.forEach { (k, n) -> put(k, n) } }
            }
        })
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** Claims as the `<Claim number subordination idRef><ClaimText>` XML that PatentXml.parseClaims reads. */
    private fun claimsXml(claims: List<String>): String = buildString {
        append("<Claims>")
        claims.forEachIndexed { i, c ->
            val ref = Regex("^根据权利要求(\\d+)").find(c)?.groupValues?.get(1)
            append("<Claim number=\"${i + 1}\" subordination=\"${if (ref == null) "independent" else "dependent"}\"")
            ref?.let { append(" idRef=\"$it\"") }
            append("><ClaimText>").append(esc("${i + 1}. $c")).append("</ClaimText></Claim>")
        }
        append("</Claims>")
    }

    /** The description as the section XML that PatentXml.parseDescription reads. */
    private fun descriptionXml(d: Catalog.Description): String = listOf(
        "TechnicalField" to d.technicalField, "BackgroundArt" to d.background, "Disclosure" to d.content, "InventionMode" to d.implementation,
    ).joinToString("", "<Description>", "</Description>") { (tag, text) -> "<$tag><Paragraph>${esc(text)}</Paragraph></$tag>" }

    // ── novelty ──────────────────────────────────────────────────────────────

    /** Two-character words (runs of letters/digits split in pairs), less the stop words. */
    private fun pairs(text: String): Set<String> =
        text.split(Regex("""[^\p{L}\p{N}]+""")).flatMap { it.lowercase().windowed(2) }.filter { w -> STOP.none { it.contains(w) } }.toSet()

    private fun novelty(body: JsonObject): StubServer.Reply {
        val description = body.text("description")?.trim().orEmpty()
        if (description.length < 4) return StubServer.apiError(400, "invalid_request", "description is too short")
        val size = body.text("size")?.toIntOrNull() ?: 10
        val asked = pairs(description)
        // Share of the idea's words a record's title and abstract hold (title words count twice).
        val scored = catalog.scope("cn").map { p ->
            val title = pairs(p.title)
            val all = title + pairs(p.abstract)
            val hit = asked.count { it in all } + asked.count { it in title }
            p to if (asked.isEmpty()) 0.0 else hit / (2.0 * asked.size)
        }.filter { it.second > 0 }.sortedByDescending { it.second }
        val hits = scored.take(size)
        val top = hits.firstOrNull()?.second ?: 0.0
        val domain = catalog.countBy(hits.map { it.first }) { listOfNotNull(it.mainIpc?.take(4)) }.firstOrNull()
        val conclusion = when {
            hits.isEmpty() -> "未检索到相近专利，该构思的新颖性风险较低。"
            top >= 0.5 -> "检索到高度相近的专利「${hits.first().first.title}」，新颖性风险较高，建议对比其权利要求后调整方案。"
            top >= 0.25 -> "检索到部分相近的专利，核心构思存在一定重合，建议突出与现有方案的区别技术特征。"
            else -> "相近专利与该构思重合度较低，具备一定新颖性，建议进一步开展专业查新。"
        }
        // Relevance goes out on the app's 0–100 scale.
        return StubServer.json(200, buildJsonObject {
            put("hits", JsonArray(hits.map { (p, r) ->
                buildJsonObject {
                    put("patent", catalog.summary(p))
                    put("relevance", Math.round(r * 1000) / 10.0)
                    putJsonArray("ipc") { p.ipc.forEach { add(it) } }
                }
            }))
            put("closestPid", hits.firstOrNull()?.first?.pid)
            putJsonArray("fields") {
                catalog.countBy(hits.map { it.first }) { listOfNotNull(it.mainIpc?.take(4)) }.forEach { (code, n) ->
                    add(buildJsonObject { put("code", code); put("title", catalog.label("ipc", code)); put("hits", n.toDouble()) })
                }
            }
            if (hits.isNotEmpty()) putJsonObject("relevanceRange") {
                put("max", Math.round(top * 1000) / 10.0)
                put("min", Math.round(hits.last().second * 1000) / 10.0)
            }
            put("conclusion", conclusion)
            putJsonArray("nextSteps") {
                add("对比最相近专利的独立权利要求，梳理区别技术特征")
                add("围绕区别特征补充实施例与技术效果数据")
                add("提交申请前委托专业机构进行正式查新检索")
            }
            put("disclaimer", "本结果基于标题与摘要的用词比对自动生成，仅供参考，不构成专利性意见。")
            putJsonObject("scope") {
                put("label", "中国专利")
                put("exp", description)
                putJsonArray("databases") { listOf("fmzl", "fmsq", "syxx").forEach { add(it) } }
            }
            if (body["withDomainCount"]?.jsonPrimitive?.booleanOrNull == true && domain != null) putJsonObject("domainCount") {
                put("code", domain.first)
                put("total", catalog.byTaxonomy("ipc", domain.first, catalog.scope("cn")).size.toDouble())
                put("exp", "IPC 小类 ${domain.first}（${catalog.label("ipc", domain.first) ?: ""}）")
            }
        })
    }

    // ── valuation and transfer ───────────────────────────────────────────────

    private fun valuation(userId: String, detailed: Boolean, pns: String): StubServer.Reply {
        if (detailed && !entitled(userId, "patent:valuation:detailed")) return StubServer.apiError(403, "not_entitled", "专利评估预览需要会员")
        val p = catalog.patent(pns) ?: return StubServer.json(200, buildJsonObject {
            put("score", 0.0); put("estimatedValue", 0.0); put("dimensions", JsonArray(emptyList())); put("status", "empty")
        })
        val v = catalog.value(p)
        val all = catalog.patents.map { catalog.value(it).total }
        val buckets = (1..9).map { it * 10 }
        val today = LocalDate.now(CHINA)
        val maturity = Catalog.date(p.estimatedMaturityDate)
        val left = if (p.statusCode == "20" || p.statusCode == "21" || maturity == null) 0L else ChronoUnit.DAYS.between(today, maturity).coerceAtLeast(0)
        val cited = catalog.citedBy(p).size
        fun dim(axis: Int, title: String, score: Double, notes: List<String>) = buildJsonObject {
            put("axis", axis.toDouble()); put("title", title); put("score", score)
            putJsonArray("notes") { if (detailed) notes.forEach { add(it) } }
        }
        return StubServer.json(200, buildJsonObject {
            put("applicationNumber", p.appNumber)
            put("publicationNumber", p.pubNumbers.first())
            put("applicant", p.applicants.joinToString("; "))
            put("title", p.title)
            put("inventors", p.inventors.joinToString("; "))
            put("currentOwner", p.owners.joinToString("; "))
            put("grade", grade(v.total))
            put("score", v.total)
            put("estimatedValue", v.estimatedValue)
            put("scorePercentile", Math.round(all.count { it <= v.total } * 10000.0 / all.size) / 10000.0)
            put("pricePercentile", null as Double?)
            putJsonObject("scoreDistribution") {
                putJsonArray("counts") { buckets.forEach { b -> add(all.count { it >= b - 10 && (it < b || b == 90 && it >= 90) }.toDouble()) } }
                putJsonArray("buckets") { buckets.forEach { add(it.toString()) } }
            }
            putJsonArray("dimensions") {
                add(dim(1, "技术价值", v.technical, listOf("权利要求 ${p.claims.size} 项（独立 ${p.independentClaims} 项）", "IPC 分类 ${p.ipc.size} 个", "被引证 $cited 次")))
                add(dim(2, "法律价值", v.legal, listOf("法律状态：${catalog.statusLabel(p.statusCode)}（${p.lprs}）", "剩余有效期约 ${left / 365} 年")))
                add(dim(3, "经济价值", v.economic, listOf("同族 ${p.family.size + 1} 件", "许可 ${p.licenses.size} 次、转让 ${p.assignments.size} 次、质押 ${p.pledges.size} 次")))
            }
            if (detailed) putJsonObject("indicators") {
                val main = p.claims.firstOrNull().orEmpty()
                put("filingDate", p.appDate.toDouble())
                put("publicationDate", p.pubDate.toDouble())
                put("patentType", p.publicType)
                put("primaryClassification", p.mainIpc)
                put("earlyPublication", if (p.firstPubDate != null && Catalog.date(p.firstPubDate)!! < Catalog.date(p.appDate)!!.plusMonths(18)) "1" else "0")
                // The valuation's own type codes, one per applicant, ';'-separated.
                put("applicantType", p.applicants.joinToString(";") {
                    when (catalog.party(it)?.type) { "enterprise" -> "Enterprises"; "university" -> "UC"; "institute" -> "SRI"; "individual" -> "PE"; else -> "OT" }
                })
                put("independentClaimType", if (main.contains("方法")) "方法" else "产品")
                put("regionCode", catalog.party(p.applicants.first())?.let { it.province ?: it.country })
                put("legalStatusCode", p.statusCode)
                put("pageCount", p.pages.toDouble())
                put("figureCount", p.figures.toDouble())
                put("independentClaimCount", p.independentClaims.toDouble())
                put("dependentClaimCount", (p.claims.size - p.independentClaims).toDouble())
                put("mainClaimWordCount", main.length.toDouble())
                put("mainClaimPunctuationCount", main.count { it in "，、；：。,;:." }.toDouble())
                put("ipcClassCount", p.ipc.size.toDouble())
                put("inventorCount", p.inventors.size.toDouble())
                put("backwardCitationCount", p.citations.size.toDouble())
                put("forwardCitationCount", cited.toDouble())
                put("familySize", (p.family.size + 1).toDouble())
                put("foreignFamilyCount", p.family.count { it.country != "CN" }.toDouble())
                putJsonArray("foreignFamilyCountries") { p.family.map { it.country }.filter { it != "CN" }.distinct().forEach { add(it) } }
                put("decisionCount", p.invalidations.size.toDouble())
                put("invalidationCount", p.invalidations.size.toDouble())
                put("reexaminationCount", 0.0)
                put("licenseCount", p.licenses.size.toDouble())
                put("assignmentCount", p.assignments.size.toDouble())
                put("pledgeCount", p.pledges.size.toDouble())
                put("pledgeAndPreservationCount", p.pledges.size.toDouble())
                put("customsRecordationCount", 0.0)
                put("awardCount", p.awards.size.toDouble())
                putJsonObject("fieldHeat") {
                    // Share of records in the same IPC subclass with each kind of event.
                    val field = p.mainIpc?.let { catalog.byTaxonomy("ipc", it.take(4)) }.orEmpty()
                    fun share(n: (Patent) -> Int): Double = if (field.isEmpty()) 0.0 else Math.round(field.count { n(it) > 0 } * 1000.0 / field.size) / 1000.0
                    put("award", share { it.awards.size })
                    put("assignment", share { it.assignments.size })
                    put("reexamination", 0.0)
                    put("license", share { it.licenses.size })
                    put("pledge", share { it.pledges.size })
                    put("customsRecordation", 0.0)
                    put("technology", field.size.toDouble())
                }
                put("maintainedYears", (ChronoUnit.DAYS.between(Catalog.date(p.appDate), Catalog.date(p.expireDate) ?: today) / 365).toDouble())
                put("remainingValidDays", left.toDouble())
                putJsonArray("emergingIndustries") { p.strnew.forEach { add(catalog.label("strnew", it) ?: it) } }
            }
            put("status", "success")
        })
    }

    /** Same bands as the app's grade bar (7 points each from A+ ≥ 93 down). */
    private fun grade(score: Double): String {
        val names = listOf("A+", "A", "A-", "B+", "B", "B-", "C+", "C", "C-", "D+", "D")
        val i = ((93 - score) / 7).let { if (it <= 0) 0 else kotlin.math.ceil(it).toInt() }
        return names.getOrElse(i) { "D-" }
    }

    /**
     * Organisations (not the patent's own parties) whose patents share an IPC subclass with [pn]:
     * aspects 3 技术手段 (shared subclasses), 1 技术问题 (shared title/abstract words),
     * 2 技术效果 (shared 战新 classes); overall = 0.5 / 0.3 / 0.2 of them.
     */
    private fun transfer(userId: String, pn: String): StubServer.Reply {
        if (!entitled(userId, "patent:transfer")) return StubServer.apiError(403, "not_entitled", "转化推荐需要会员")
        val p = catalog.patent(pn) ?: return StubServer.json(200, buildJsonObject { put("status", "empty"); put("orgs", JsonArray(emptyList())) })
        val subs = p.ipc.map { it.take(4) }.toSet()
        val words = pairs(p.title + " " + p.abstract)
        val own = (p.applicants + p.patentees).map { norm(it) }.toSet()
        val orgs = catalog.orgs.filter { norm(it.name) !in own }.mapNotNull { org ->
            val theirs = catalog.byParty(org.name)
            val shared = theirs.flatMap { q -> q.ipc.map { it.take(4) } }.toSet() intersect subs
            if (shared.isEmpty()) return@mapNotNull null
            val means = shared.size.toDouble() / subs.size
            val problem = theirs.maxOf { q -> val w = pairs(q.title + " " + q.abstract); if (words.isEmpty()) 0.0 else (w intersect words).size.toDouble() / words.size }
            val effect = if (p.strnew.isEmpty()) 0.0 else (theirs.flatMap { it.strnew }.toSet() intersect p.strnew.toSet()).size.toDouble() / p.strnew.size
            val overall = 0.5 * means + 0.3 * problem + 0.2 * effect
            val aspects = listOf(3.0 to means, 1.0 to problem, 2.0 to effect).filter { it.second >= 0.3 }.sortedByDescending { it.second }.map { it.first }
            buildJsonObject {
                put("organization", org.name)
                put("overallSimilarity", Math.round(overall * 10000) / 10000.0)
                put("matchedAspects", JsonArray(aspects.map { JsonPrimitive(it) }))
            } to overall
        }.sortedByDescending { it.second }.take(10).map { it.first }
        return StubServer.json(200, buildJsonObject { put("status", if (orgs.isEmpty()) "empty" else "success"); put("orgs", JsonArray(orgs)) })
    }

    // ── hot searches ─────────────────────────────────────────────────────────

    /** Most searched queries first, then the title words most records share (longest first among equals). */
    private fun hotTerms(scene: String?): List<String> {
        val searched = searchCounts.entries.sortedByDescending { it.value }.map { it.key }
        if (scene != null && scene != "patent") return searched.take(8)
        // Titles cut at punctuation and stop words; words are runs of 2–7 characters found in 2+ titles.
        val cut = Regex("""[^\p{L}\p{N}]+|""" + STOP.joinToString("|"))
        val segments = catalog.scope("cn").map { p -> p.title.split(cut).filter { it.length >= 2 } }
        val counts = (7 downTo 2).flatMap { n ->
            segments.flatMap { s -> s.flatMap { it.windowed(n) }.distinct() }
                .filter { w -> w.none { it.isDigit() } }
                .groupingBy { it }.eachCount().filter { it.value >= 2 }.toList()
        }
        // Only whole words: none that a longer word holding it occurs in as often ("离子电" of "离子电池").
        val words = counts.filter { (w, n) -> counts.none { (o, m) -> o.length > w.length && m == n && w in o } }.sortedWith(compareByDescending<Pair<String, Int>> { it.second * it.first.length }.thenBy { it.first })
        val chosen = mutableListOf<String>()
        for (w in searched + words.map { it.first }) {
            if (chosen.size >= 8) break
            if (chosen.none { it.contains(w) || w.contains(it) }) chosen += w
        }
        return chosen
    }

    // ── JSON helpers ─────────────────────────────────────────────────────────

    private fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
    private fun JsonObject.array(key: String): JsonArray? = this[key] as? JsonArray
    private fun JsonObject.strings(key: String): List<String> =
        array(key).orEmpty().mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString || p.intOrNull != null }?.content }
}
