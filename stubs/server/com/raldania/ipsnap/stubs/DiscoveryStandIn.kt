package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.Catalog.Patent
import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for the 行业 tab and the ranking boards (stand-in, not the real backend): taxonomy
 * volumes, the search index, overviews, node dashboards, province cities and the nine boards, all
 * counted from the [Catalog] records of the requested patent-office scope (`dbScope`, see
 * [Catalog.scope]); the names come with PatentStandIn's public/ipc-tree and public/dictionaries.
 * Rules of this stand-in:
 * - A patent counts once per distinct code it carries at a level (IPC/CPC prefixes, 战新 section
 *   or big class, 国民经济 prefix); geography is its first applicant's province (Chinese parties)
 *   or country, cities its first applicant's city.
 * - `discovery/…` needs a token; a scope other than "cn" needs `discovery:global` from the plan
 *   table, else 403 not_entitled. `public/…` volumes and the index answer anyone.
 * - Boards: high_impact = citations received, global_layout = family members abroad, tech_field =
 *   IPC subclasses, country_layout = publications by office (records and their family members),
 *   strnew_track = 战新 big classes, agency = agencies, high_value = patents scored ≥ 90,
 *   acquirer = recorded assignees, sep_holder = standard-essential patents by owner.
 */
class DiscoveryStandIn(private val server: StubServer, private val backend: Backend) {
    private val catalog get() = server.catalog
    private val taxonomy get() = catalog.taxonomy
    private val asOf get() = Catalog.today().toString()
    private val plans = Json.parseToJsonElement(File(server.dataDir, "plans.json").readText()).jsonObject

    init {
        server.route("GET", "/functions/v1/app-api/public/ipc-volumes") { call -> StubServer.json(200, ipcVolumes(call.scope)) }
        server.route("GET", "/functions/v1/app-api/public/cpc-volumes") { call -> StubServer.json(200, cpcVolumes(call.scope)) }
        server.route("GET", "/functions/v1/app-api/public/geo-volumes") { call -> StubServer.json(200, geoVolumes(call.scope)) }
        server.route("GET", "/functions/v1/app-api/public/tax-index") { StubServer.json(200, taxIndex()) }
        backend.route("GET", "discovery/overview") { call, user ->
            gate(user, call.scope) ?: StubServer.json(200, overview(call.query["view"] ?: "ipc", call.scope))
        }
        backend.route("GET", "discovery/tech") { call, user ->
            gate(user, call.scope) ?: StubServer.json(200, tech(call.query["level"]?.toIntOrNull() ?: 1, call.query["parent"], call.scope))
        }
        backend.route("GET", "discovery/node") { call, user ->
            gate(user, call.scope) ?: StubServer.json(200, node(call.query["axis"] ?: "tech", call.query["code"].orEmpty(), call.scope))
        }
        backend.route("GET", "discovery/domains") { _, _ -> StubServer.json(200, domains()) }
        backend.route("GET", "discovery/geo/cities") { call, user ->
            gate(user, call.scope) ?: StubServer.json(200, cities(call.query["province"].orEmpty(), call.scope))
        }
        backend.route("GET", "discovery/rankings") { call, _ ->
            val board = call.query["board"].orEmpty()
            if (board !in BOARDS) StubServer.apiError(400, "bad_request", "unknown board $board")
            else StubServer.json(200, rankings(board, call.query["scope"] ?: "global", call.query["pageSize"]?.toIntOrNull() ?: 10))
        }
    }

    private val StubServer.Call.scope: String get() = query["dbScope"]?.lowercase()?.ifBlank { null } ?: "cn"

    /** 403 not_entitled for a scope other than China without `discovery:global`; null when allowed. */
    private fun gate(user: SignInStandIn.User, scope: String): StubServer.Reply? =
        if (scope == "cn" || plans[backend.tierOf(user.id)]?.jsonObject?.containsKey("discovery:global") == true) null
        else StubServer.apiError(403, "not_entitled", "discovery:global is needed for dbScope $scope")

    // ---- taxonomy tables

    private fun table(vararg path: String): List<JsonObject> {
        var el: kotlinx.serialization.json.JsonElement = taxonomy
        for (p in path) el = el.jsonObject.getValue(p)
        return el.jsonArray.map { it.jsonObject }
    }

    private fun JsonObject.code() = text("code").orEmpty()

    /** How many of [among] carry a code on [axis] that starts with [prefix] (each patent once). */
    private fun count(among: List<Patent>, axis: String, prefix: String): Int =
        among.count { p -> catalog.codesOf(p, axis).any { it.startsWith(prefix) } }

    private fun meta(scope: String, note: String? = null, denominator: Int? = null) = buildJsonObject {
        put("asOf", asOf)
        put("unit", "件")
        put("dbs", scopeDbs(scope))
        put("scope", "申请日不限，按公开记录计")
        put("denominator", denominator)
        put("coverage", if (scope == "cn") null else "本库收录 ${catalog.scope(scope).size} 件公开记录")
        put("truncated", false)
        put("note", note)
        put("dbScope", scope)
    }

    private fun scopeDbs(scope: String) = when (scope) {
        "cn" -> "fmzl,fmsq,syxx,wgzl"
        "global" -> "all"
        else -> "${scope}patent"
    }

    private fun ipcVolumes(scope: String): JsonObject {
        val among = catalog.scope(scope)
        return buildJsonObject {
            putJsonObject("meta") {
                put("asOf", asOf); put("dbs", scopeDbs(scope)); put("scope", "IPC 部 / 大类 / 小类，一件专利每个分类计一次")
                put("dbScope", scope); put("note", if (among.isEmpty()) "这一档还没有收录记录" else null)
            }
            for (level in listOf("sections", "classes", "subclasses")) {
                putJsonArray(level) {
                    table("ipc", level).forEach { n -> addJsonObject { put("code", n.code()); put("count", count(among, "ipc", n.code())) } }
                }
            }
            putJsonArray("legacySubclasses") {
                table("ipc", "legacySubclasses").forEach { n ->
                    addJsonObject {
                        n.forEach { (k, v) -> put(k, v) }
                        put("count", count(among, "ipc", n.code() + "/"))
                    }
                }
            }
        }
    }

    private fun cpcVolumes(scope: String): JsonObject {
        val among = catalog.scope(scope)
        return buildJsonObject {
            putJsonObject("meta") {
                put("asOf", asOf); put("dbs", scopeDbs(scope)); put("scope", "CPC 部 / 大类 / 小类，一件专利每个分类计一次")
                put("dbScope", scope); put("note", if (among.isEmpty()) "这一档还没有收录记录" else null)
            }
            for (level in listOf("sections", "classes", "subclasses")) {
                putJsonArray(level) {
                    table("cpc", level).forEach { n ->
                        addJsonObject {
                            put("code", n.code()); put("count", count(among, "cpc", n.code()))
                            put("name", n.text("name")); put("zh", n["zh"] ?: kotlinx.serialization.json.JsonPrimitive(true))
                        }
                    }
                }
            }
            putJsonArray("indexing") {}
        }
    }

    /** The applicant geography of [p]: (ISO-2 country, province code or null). */
    private fun origin(p: Patent): Pair<String, String?> {
        val party = catalog.party(p.applicants.first())
        return (party?.country ?: p.pubCountryCode) to party?.province
    }

    private fun geoVolumes(scope: String): JsonObject {
        val among = catalog.scope(scope)
        val origins = among.map { origin(it) }
        return buildJsonObject {
            putJsonObject("meta") {
                put("asOf", asOf); put("worldScope", "按第一申请人所属国计"); put("provinceScope", "中国申请人按省级区划计")
                put("dbScope", scope); put("note", if (among.isEmpty()) "这一档还没有收录记录" else null)
            }
            putJsonArray("countries") {
                origins.groupingBy { it.first }.eachCount().entries.sortedByDescending { it.value }
                    .forEach { (c, n) -> addJsonObject { put("code", c); put("count", n) } }
            }
            putJsonArray("provinces") {
                origins.mapNotNull { it.second }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
                    .forEach { (c, n) -> addJsonObject { put("code", c); put("count", n) } }
            }
        }
    }

    /** Every taxonomy node with its China-scope count, for the app's local search. */
    private fun taxIndex(): JsonObject {
        val cn = catalog.scope("cn")
        val nodes = mutableListOf<JsonObject>()
        fun node(tax: String, code: String, name: String, level: Int, path: List<String>, count: Int?, aliases: List<String> = emptyList()) {
            nodes += buildJsonObject {
                put("taxonomy", tax); put("code", code); put("name", name)
                putJsonArray("aliases") { aliases.forEach { add(it) } }
                put("level", level)
                putJsonArray("path") { path.forEach { add(it) } }
                put("count", count)
            }
        }
        listOf("sections", "classes", "subclasses").forEachIndexed { i, level ->
            table("ipc", level).forEach { n ->
                val c = n.code()
                node("ipc", c, n.text("label").orEmpty(), i + 1, listOf(c.take(1), c.take(3), c).take(i + 1), count(cn, "ipc", c))
            }
        }
        listOf("sections", "classes", "subclasses").forEachIndexed { i, level ->
            table("cpc", level).forEach { n ->
                val c = n.code()
                node("cpc", c, n.text("name").orEmpty(), i + 1, listOf(c.take(1), c.take(3), c).take(i + 1), count(cn, "cpc", c))
            }
        }
        table("strnew", "sections").forEach { n -> node("strnew", n.code(), n.text("label").orEmpty(), 1, listOf(n.code()), strnewCount(cn, n.code())) }
        table("strnew", "bigClasses").forEach { n ->
            node("strnew", n.code(), n.text("label").orEmpty(), 2, listOf(n.code().substringBefore('.'), n.code()), strnewCount(cn, n.code()))
        }
        val necCodes = table("nec").map { it.code() }.toSet()
        table("nec").forEach { n ->
            val c = n.code()
            val path = necCodes.filter { c.startsWith(it) }.sortedBy { it.length }
            node("nec", c, n.text("label").orEmpty(), path.size, path, count(cn, "nec", c))
        }
        val provinces = catalog.dictionaries.getValue("provinces").jsonArray.map { it.jsonObject }
        val byProvince = cn.mapNotNull { origin(it).second }.groupingBy { it }.eachCount()
        provinces.forEach { n ->
            val name = n.text("label").orEmpty()
            node("geo", n.code(), name, 1, listOf(n.code()), byProvince[n.code()] ?: 0,
                listOfNotNull(name.removeSuffix("省").removeSuffix("市").takeIf { it != name }))
        }
        val taxonomies = listOf("ipc" to "IPC", "cpc" to "CPC", "strnew" to "战新", "nec" to "国民经济", "geo" to "地区")
        return buildJsonObject {
            put("version", "tax-${nodes.size}-${cn.size}")
            putJsonObject("meta") {
                put("staticHash", "taxonomy-${taxonomy.hashCode().toUInt().toString(16)}")
                put("countsSource", "discovery_volumes")
                putJsonObject("counts") { putJsonObject("ipc") { put("dbScope", "cn") }; putJsonObject("geo") { put("dbScope", "cn") } }
                put("aliases", "省级简称")
                putJsonArray("taxonomies") {
                    taxonomies.forEach { (id, label) ->
                        val mine = nodes.filter { it.text("taxonomy") == id }
                        addJsonObject {
                            put("id", id); put("label", label)
                            put("maxLevel", mine.maxOfOrNull { it.text("level")!!.toInt() } ?: 0)
                            put("nodeCount", mine.size)
                        }
                    }
                }
            }
            put("nodes", JsonArray(nodes))
        }
    }

    private fun strnewCount(among: List<Patent>, code: String) = catalog.byTaxonomy("strnew", code, among).size

    // ---- overview / tech / node

    private fun yearly(among: List<Patent>): List<Pair<String, Int>> {
        if (among.isEmpty()) return emptyList()
        val years = among.map { it.appYear.toInt() }
        return (years.min()..years.max()).map { y -> y.toString() to among.count { it.appYear == y.toString() } }
    }

    /** Top nodes of [view] in [among]: (code, name, patents). */
    private fun axisNodes(view: String, among: List<Patent>): List<Triple<String, String, List<Patent>>> {
        val codes: List<Pair<String, String>> = when (view) {
            "ipc" -> table("ipc", "subclasses").map { it.code() to it.text("label").orEmpty() }
            "cpc" -> table("cpc", "subclasses").map { it.code() to it.text("name").orEmpty() }
            "strnew" -> table("strnew", "bigClasses").map { it.code() to it.text("label").orEmpty() }
            "nec" -> table("nec").filter { it.code().length == 3 }.map { it.code() to it.text("label").orEmpty() }
            "geo" -> among.map { origin(it) }.map { (c, prov) -> prov ?: c }.distinct().map { it to (catalog.label("geo", it) ?: it) }
            else -> emptyList()
        }
        val axis = if (view == "geo") "geo" else view
        return codes.map { (c, n) -> Triple(c, n, catalog.byTaxonomy(axis, c, among)) }
            .filter { it.third.isNotEmpty() }.sortedByDescending { it.third.size }
    }

    private fun overview(view: String, scope: String): JsonObject {
        val among = catalog.scope(scope)
        val years = yearly(among)
        val window = years.takeLast(5).map { it.first }
        val top = axisNodes(view, among).take(12)
        return buildJsonObject {
            put("view", view)
            putJsonArray("stockYear") { years.forEach { (y, n) -> addJsonObject { put("period", y); put("value", n) } } }
            putJsonArray("hotThemes") {}
            putJsonArray("subjectMix") { blockRows(this, shareRows(among) { listOf(subjectLabel(it)) }) }
            putJsonArray("provinceRank") {
                blockRows(this, shareRows(among) { listOfNotNull(origin(it).second?.let { c -> catalog.label("geo", c) }) })
            }
            putJsonArray("necDist") { blockRows(this, shareRows(among) { listOfNotNull(it.nec?.take(1)?.let { c -> catalog.label("nec", c) }) }) }
            putJsonArray("litigation") {}
            putJsonArray("axisTop") {
                top.forEach { (code, name, ps) ->
                    val series = window.map { y -> ps.count { it.appYear == y } }
                    addJsonObject {
                        put("code", code); put("name", name); put("pubCount", ps.size)
                        val (prev, last) = series.size.let { n -> series.getOrElse(n - 2) { 0 } to series.getOrElse(n - 1) { 0 } }
                        put("yoy", if (prev > 0) (last - prev) * 100.0 / prev else null)
                        putJsonArray("series") { series.forEach { add(it) } }
                        putJsonArray("themes") {}
                    }
                }
            }
            put("strnewSegments", null as String?)
            put("axisSeriesWindow", if (window.isEmpty()) null else "${window.first()}→${window.last()}")
            putJsonObject("verdicts") {
                put("stockYear", null as String?); put("hotThemes", null as String?); put("subjectMix", null as String?)
                put("provinceRank", null as String?); put("necDist", null as String?); put("litigation", null as String?)
                put("axisTop", top.firstOrNull()?.let { (_, n, ps) -> "「$n」以 ${ps.size} 件居首，占本档 ${pct(ps.size, among.size)}。" })
                put("greenShare", null as String?)
            }
            put("meta", meta(scope, if (among.isEmpty()) "这一档还没有收录记录" else null, among.size))
        }
    }

    private fun tech(level: Int, parent: String?, scope: String): JsonObject {
        val among = catalog.scope(scope)
        val rows = if (level <= 1) table("strnew", "sections").map { Triple(it.code(), it.text("label").orEmpty(), null as String?) }
            else table("strnew", "bigClasses").map { Triple(it.code(), it.text("label").orEmpty(), it.code().substringBefore('.')) }
                .filter { parent == null || it.third == parent }
        val bigClasses = table("strnew", "bigClasses").map { it.code() }
        return buildJsonObject {
            put("view", "strnew"); put("level", level.coerceIn(1, 2)); put("parent", parent)
            putJsonArray("items") {
                rows.forEach { (code, name, par) ->
                    addJsonObject {
                        put("code", code); put("name", name); put("level", if (par == null) 1 else 2); put("parentCode", par)
                        put("pubCount", strnewCount(among, code))
                        put("hasChildren", par == null && bigClasses.any { it.startsWith("$code.") })
                    }
                }
            }
            put("meta", meta(scope, "战新分类为中国政策口径"))
        }
    }

    /** Patents of a node: [axis] tech|cpc|strnew|nec|geo, or domain (a preset of [domainPresets]). */
    private fun nodePatents(axis: String, code: String, among: List<Patent>): List<Patent> = when (axis) {
        "tech" -> catalog.byTaxonomy("ipc", code, among)
        "cpc", "strnew", "nec", "geo" -> if (axis == "geo" && code.length == 2) among.filter { origin(it).first.equals(code, true) }
            else catalog.byTaxonomy(axis, code, among)
        "domain" -> domainPresets().firstOrNull { it.first == code }?.let { catalog.byTaxonomy("strnew", it.first, among) }.orEmpty()
        else -> emptyList()
    }

    private fun node(axis: String, code: String, scope: String): JsonObject {
        val among = catalog.scope(scope)
        val ps = nodePatents(axis, code, among)
        val total = ps.size
        val techLevel = if (axis == "tech" && code.length >= 4) "group" else "subclass"
        val tech = buckets(ps) { p -> p.ipc.map { if (techLevel == "group") it.substringBefore('/') else it.take(4) }.distinct() }
        val geo = buckets(ps) { listOf(origin(it).let { (c, prov) -> prov?.let { x -> catalog.label("geo", x)?.removeSuffix("省") } ?: catalog.label("geo", c) ?: c }) }
        val subject = buckets(ps) { listOf(subjectLabel(it)) }
        val legal = buckets(ps) { listOf(legalLabel(it.statusCode)) }
        val owners = buckets(ps) { it.owners.take(1) }
        val strnew = buckets(ps) { p -> p.strnew.map { c -> catalog.label("strnew", c.substringBefore('.')) ?: c }.distinct() }
        val family = ps.count { it.family.isNotEmpty() }
        val title = when (axis) {
            "tech" -> catalog.label("ipc", code); "domain" -> domainPresets().firstOrNull { it.first == code }?.second
            else -> catalog.label(axis, code)
        } ?: code
        return buildJsonObject {
            put("axis", axis); put("code", code); put("title", title); put("total", total)
            putJsonArray("stockYear") { yearly(ps).forEach { (y, n) -> addJsonObject { put("period", y); put("value", n) } } }
            put("techMix", tech); put("techMixLevel", techLevel)
            put("geoMix", geo); put("subjectMix", subject); put("legalMix", legal)
            put("topApplicants", owners); put("strnewMix", strnew)
            putJsonArray("themes") {}
            put("themeView", "overview")
            putJsonObject("verdicts") {
                put("stockYear", yearly(ps).lastOrNull()?.let { (y, n) -> "$y 年新申请 $n 件，累计 $total 件。" })
                put("techMix", lead(tech, "技术集中在"))
                put("geoMix", lead(geo, "申请人主要来自"))
                put("subjectMix", lead(subject, "申请主体以"))
                put("legalMix", null as String?)
                put("topApplicants", lead(owners, "龙头为"))
                put("strnewMix", lead(strnew, "战新赛道以"))
                put("themes", null as String?)
                put("greenShare", null as String?)
                put("familyLayout", if (total > 0) "有海外同族的占 ${pct(family, total)}。" else null)
            }
            put("meta", meta(scope, if (total == 0) "这个节点在本档没有记录" else null, total))
            if (total > 0) putJsonObject("familyLayout") {
                put("multiMemberCount", family); put("denominator", total)
                put("share", family.toDouble() / total); put("truncated", false)
            }
        }
    }

    /** `NodeDistBucket` rows of [ps] by [keys], largest first; shares are of the node's total. */
    private fun buckets(ps: List<Patent>, keys: (Patent) -> List<String>): JsonArray = buildJsonObject {
        putJsonArray("x") {
            catalog.countBy(ps, keys).take(8).forEach { (label, n) ->
                addJsonObject { put("label", label); put("pubCount", n); put("share", if (ps.isEmpty()) 0.0 else n.toDouble() / ps.size) }
            }
        }
    }.getValue("x").jsonArray

    private fun lead(rows: JsonArray, prefix: String): String? = rows.firstOrNull()?.jsonObject?.let {
        "$prefix「${it.text("label")}」，占 ${pct(it.text("pubCount")!!.toInt(), 0, it.text("share")!!.toDouble())}。"
    }

    private fun pct(n: Int, of: Int, share: Double? = null): String =
        "%.0f%%".format((share ?: if (of > 0) n.toDouble() / of else 0.0) * 100)

    private fun subjectLabel(p: Patent): String {
        val type = catalog.party(p.applicants.first())?.type ?: "enterprise"
        return catalog.dictionaries.getValue("enums").jsonObject.getValue("applicantTypes").jsonArray
            .firstOrNull { it.jsonObject.text("code") == type }?.jsonObject?.text("label") ?: type
    }

    /** 有效 / 审中 / 失效, the groups the dashboard colours. */
    private fun legalLabel(status: String) = when (status) {
        "10" -> "有效"
        "30", "22" -> "审中"
        else -> "失效"
    }

    private fun shareRows(among: List<Patent>, keys: (Patent) -> List<String>) =
        catalog.countBy(among, keys).map { (l, n) -> Triple(l, n, if (among.isEmpty()) 0.0 else n.toDouble() / among.size) }

    private fun blockRows(into: kotlinx.serialization.json.JsonArrayBuilder, rows: List<Triple<String, Int, Double>>) =
        rows.forEachIndexed { i, (label, n, share) ->
            into.addJsonObject {
                put("seq", i + 1); put("label", label); put("pubCount", n); put("share", share)
                put("word", null as String?); put("ratio", null as String?)
            }
        }

    // ---- domains / cities

    /** Hot domains: the 战新 big classes with the most Chinese records (code, name, records). */
    private fun domainPresets(): List<Triple<String, String, Int>> {
        val cn = catalog.scope("cn")
        return table("strnew", "bigClasses").map { Triple(it.code(), it.text("label").orEmpty(), strnewCount(cn, it.code())) }
            .filter { it.third > 0 }.sortedByDescending { it.third }.take(6)
    }

    private fun domains() = buildJsonObject {
        putJsonArray("items") {
            domainPresets().forEach { (code, name, n) ->
                addJsonObject {
                    put("code", code); put("name", name); put("exp", "strnew:$code")
                    put("overlayExp", null as String?); put("icon", null as String?); put("note", "中国库 $n 件")
                }
            }
        }
        put("meta", meta("cn"))
    }

    private fun cities(province: String, scope: String): JsonObject {
        val among = catalog.scope(scope).filter { origin(it).second == province }
        val byCity = catalog.countBy(among) { listOfNotNull(catalog.party(it.applicants.first())?.city) }
        return buildJsonObject {
            put("province", province)
            put("provinceName", catalog.label("geo", province) ?: province)
            putJsonArray("items") { byCity.forEach { (name, n) -> addJsonObject { put("name", name); put("pubCount", n) } } }
            put("meta", meta(scope, if (byCity.isEmpty()) "这个省在本档没有市级记录" else null, among.size))
        }
    }

    // ---- rankings

    private fun rankings(board: String, scope: String, pageSize: Int): JsonObject {
        val among = catalog.scope(scope)
        val (rows, unit) = when (board) {
            "high_impact" -> catalog.countBy(among.flatMap { p -> List(catalog.citedBy(p).size) { p } }) { it.owners.take(1) } to "次被引"
            "global_layout" -> catalog.countBy(among.flatMap { p -> List(p.family.size) { p } }) { it.owners.take(1) } to "件海外同族"
            "tech_field" -> catalog.countBy(among) { p -> p.ipc.map { it.take(4) } } to "件"
            "country_layout" -> publications(among) to "件公开"
            "strnew_track" -> catalog.countBy(among) { it.strnew } to "件"
            "agency" -> catalog.countBy(among) { listOfNotNull(it.agency) } to "件代理"
            "high_value" -> catalog.countBy(among.filter { catalog.value(it).total >= 90 }) { it.owners.take(1) } to "件高价值"
            "acquirer" -> among.flatMap { p -> p.assignments.mapNotNull { it.text("assignee") } }
                .groupingBy { it }.eachCount().toList().sortedByDescending { it.second } to "件受让"
            else -> catalog.countBy(among.filter { it.standards.isNotEmpty() }) { it.owners.take(1) } to "件 SEP"
        }
        val sum = rows.sumOf { it.second }
        return buildJsonObject {
            put("board", board); put("scope", scope)
            putJsonArray("items") {
                rows.take(pageSize.coerceAtLeast(0)).forEachIndexed { i, (key, n) ->
                    addJsonObject {
                        put("rank", i + 1); put("key", key)
                        put("label", when (board) {
                            "tech_field" -> catalog.label("ipc", key) ?: key
                            "strnew_track" -> catalog.label("strnew", key) ?: key
                            "country_layout" -> catalog.label("geo", key) ?: key
                            else -> key
                        })
                        put("pubCount", n); put("share", if (sum > 0) n.toDouble() / sum else null)
                    }
                }
            }
            put("total", rows.size)
            putJsonObject("meta") {
                put("asOf", asOf); put("unit", unit); put("dbs", scopeDbs(scope)); put("scope", "按收录记录统计")
                put("denominator", sum); put("coverage", null as String?); put("truncated", rows.size > pageSize)
                put("note", if (rows.isEmpty()) "本档暂无可上榜的记录" else null); put("dbScope", scope)
            }
        }
    }

    /** Publications by office: each record's office plus its family members' (numbers counted once). */
    private fun publications(among: List<Patent>): List<Pair<String, Int>> {
        val byNumber = mutableMapOf<String, String>()
        among.forEach { p ->
            byNumber[p.pubNumbers.first()] = p.pubCountryCode
            p.family.forEach { byNumber.putIfAbsent(it.pn, it.country) }
        }
        return byNumber.values.groupingBy { it }.eachCount().toList().sortedByDescending { it.second }
    }

    companion object {
        val BOARDS = setOf("high_impact", "global_layout", "tech_field", "country_layout", "strnew_track", "agency", "high_value", "acquirer", "sep_holder")
    }
}
