package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.Catalog.Companion.norm
import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Watch and asset routes of the backend stand-in, worked on the shared [Catalog]:
 * - `subscriptions` (GET/POST, PATCH/DELETE `{id}`): the user's watch roster of three dimensions
 *   (entity, patent, tech), kept per user while the server runs. Slots per dimension come from the
 *   plan table: `watch:entity` / `watch:patent` / `watch:domain` (limit = max, or none when the plan
 *   gives no limit; a plan without the permission has 0 slots and is refused with not_entitled).
 * - `favorites` (GET, DELETE `{pid}`): the user's claimed assets, read from [Backend.claims].
 * - `weekly-digest?entity`: the entity's publications by week, from its patents in the data set.
 * - `assets/rivals/suggest`, `assets/claim`, `assets/claim/confirm`, `assets/pool/compare`,
 *   `enterprise/search`.
 */
class WatchStandIn(private val server: StubServer, private val backend: Backend) {
    /** One watch subscription; [target] is the `WatchRosterItem.target` object. */
    class Sub(
        val id: String, val name: String, val dimension: String, val target: JsonObject,
        val exp: String?, val createdAt: Instant,
    ) {
        @Volatile var alerts: String = "all"
        @Volatile var digest: Boolean = true
        @Volatile var updatedAt: Instant = createdAt
    }

    /** Subscriptions by user id, oldest first. */
    val subs = ConcurrentHashMap<String, CopyOnWriteArrayList<Sub>>()

    private val catalog get() = server.catalog
    private val plans: JsonObject = Json.parseToJsonElement(File(server.dataDir, "plans.json").readText()).jsonObject

    init {
        backend.route("GET", "subscriptions") { _, user -> StubServer.json(200, roster(user.id)) }
        backend.route("POST", "subscriptions") { call, user -> subscribe(user.id, call.json()) }
        // Body {notify:{alerts?, digest?}}; answers the updated item.
        backend.route("PATCH", "subscriptions/([^/]+)") { call, user ->
            val sub = subs[user.id].orEmpty().firstOrNull { it.id == call.groups[0] }
                ?: return@route StubServer.apiError(404, "not_found", "no subscription ${call.groups[0]}")
            val notify = call.json()["notify"] as? JsonObject
            notify?.text("alerts")?.let {
                if (it !in ALERT_LEVELS) return@route StubServer.apiError(400, "invalid_request", "unknown alerts level $it")
                sub.alerts = it
            }
            notify?.text("digest")?.toBooleanStrictOrNull()?.let { sub.digest = it }
            sub.updatedAt = Instant.now()
            StubServer.json(200, subJson(sub))
        }
        backend.route("DELETE", "subscriptions/([^/]+)") { call, user ->
            val mine = subs[user.id]
            val sub = mine?.firstOrNull { it.id == call.groups[0] }
                ?: return@route StubServer.apiError(404, "not_found", "no subscription ${call.groups[0]}")
            mine.remove(sub)
            countUsed(user.id)
            StubServer.json(200, buildJsonObject { put("slots", slots(user.id)) })
        }
        backend.route("GET", "favorites") { call, user ->
            val limit = call.query["limit"]?.toIntOrNull() ?: 100
            val offset = call.query["offset"]?.toIntOrNull() ?: 0
            val mine = backend.claims[user.id].orEmpty().sortedByDescending { it.text("createdAt") }
            StubServer.json(200, buildJsonObject {
                putJsonArray("items") { mine.drop(offset.coerceAtLeast(0)).take(limit.coerceAtLeast(0)).forEach { add(favoriteJson(it)) } }
            })
        }
        backend.route("DELETE", "favorites/([^/]+)") { call, user ->
            val removed = backend.claims[user.id]?.removeIf { it.text("pid") == call.groups[0] } ?: false
            backend.used[user.id to "asset:claim"] = backend.claims[user.id].orEmpty().size
            StubServer.json(200, buildJsonObject { put("success", removed) })
        }
        backend.route("GET", "weekly-digest") { call, _ ->
            val entity = call.query["entity"].orEmpty()
            digest(entity)?.let { StubServer.json(200, it) }
                ?: StubServer.apiError(404, "not_found", "no weekly digest for '$entity'")
        }
        backend.route("GET", "assets/rivals/suggest") { call, user ->
            refusal(user.id, "asset:rivals:suggest")?.let { return@route it }
            val org = call.query["org"].orEmpty()
            val limit = call.query["limit"]?.toIntOrNull() ?: 10
            backend.used.merge(user.id to "asset:rivals:suggest", 1, Int::plus)
            StubServer.json(200, rivals(org, limit))
        }
        backend.route("POST", "assets/claim") { call, user ->
            refusal(user.id, "asset:claim")?.let { return@route it }
            val body = call.json()
            val name = body.text("name")?.trim().orEmpty()
            if (name.length < 2) return@route StubServer.apiError(400, "invalid_request", "name needs at least 2 characters")
            val kind = body.text("kind") ?: "person"
            StubServer.json(200, candidates(name, kind, body.text("from")?.toIntOrNull() ?: 0, body.text("size")?.toIntOrNull() ?: 20))
        }
        backend.route("POST", "assets/claim/confirm") { call, user ->
            val body = call.json()
            claim(user.id, body.text("basis") ?: "patentee", body["items"]?.jsonArray.orEmpty().map { it.jsonObject })
        }
        backend.route("POST", "assets/pool/compare") { call, user ->
            refusal(user.id, "asset:compare")?.let { return@route it }
            val pids = call.json()["pids"]?.jsonArray.orEmpty().mapNotNull { it.jsonPrimitive.content.takeIf(String::isNotBlank) }.distinct()
            if (pids.size !in 2..5) return@route StubServer.apiError(400, "invalid_request", "compare takes 2 to 5 pids")
            StubServer.json(200, compare(user.id, pids))
        }
        backend.route("POST", "enterprise/search") { call, _ ->
            val body = call.json()
            val from = body.text("from")?.toIntOrNull() ?: 0
            val size = body.text("size")?.toIntOrNull() ?: 20
            val hits = catalog.searchParties(body.text("keyword").orEmpty()).filter { !it.isIndividual }
            StubServer.json(200, buildJsonObject {
                put("total", hits.size)
                put("from", from)
                put("size", size)
                put("hasMore", from + size < hits.size)
                putJsonArray("items") {
                    hits.drop(from.coerceAtLeast(0)).take(size.coerceAtLeast(0)).forEach { p ->
                        add(buildJsonObject { put("name", p.name); put("patentCount", catalog.byParty(p.name).size) })
                    }
                }
            })
        }
    }

    // ---- subscriptions ----

    /**
     * Adds a subscription from a `SubscribeEntity/Patent/TechRequest` body: 403 not_entitled
     * without the dimension's permission, 429 rate_limited (period total) when its slots are full,
     * 409 when the same target is already watched.
     */
    fun subscribe(userId: String, body: JsonObject): StubServer.Reply {
        val dimension = body.text("dimension")
        val permission = PERMISSIONS[dimension] ?: return StubServer.apiError(400, "invalid_request", "dimension must be entity, patent or tech")
        val t = body["target"] as? JsonObject ?: return StubServer.apiError(400, "invalid_request", "target is required")
        val name = body.text("name")?.takeIf { it.isNotBlank() } ?: return StubServer.apiError(400, "invalid_request", "name is required")
        refusal(userId, permission)?.let { return it }
        val mine = subs.getOrPut(userId) { CopyOnWriteArrayList() }
        val key = keyOf(dimension, name, t) ?: return StubServer.apiError(400, "invalid_request", "target is incomplete")
        if (mine.any { it.dimension == dimension && keyOf(it.dimension, it.name, it.target) == key }) {
            return StubServer.apiError(409, "already_subscribed", "already on the watch roster")
        }
        val max = limitOf(userId, permission)
        if (max != null && mine.count { it.dimension == dimension } >= max) {
            return StubServer.apiError(429, "rate_limited", "watch slots are full",
                buildJsonObject { put("max", max); put("period", "total") })
        }
        val target = when (dimension) {
            "entity" -> {
                val org = t.text("name") ?: name
                buildJsonObject {
                    put("name", org)
                    put("usccode", t.text("usccode") ?: catalog.party(org)?.unifiedSocialCreditCode)
                }
            }
            "patent" -> {
                val p = catalog.patent(t.text("pid").orEmpty())
                buildJsonObject {
                    put("pid", t.text("pid"))
                    put("patentAn", t.text("patentAn") ?: p?.appNumber)
                    put("title", t.text("title") ?: p?.title)
                    put("applicant", t.text("applicant") ?: p?.applicants?.firstOrNull())
                    put("statusCode", t.text("statusCode") ?: p?.statusCode)
                    put("estimatedMaturityDate", t.text("estimatedMaturityDate") ?: p?.estimatedMaturityDate)
                }
            }
            else -> buildJsonObject {
                put("taxonomy", t.text("taxonomy"))
                put("code", t.text("code"))
                put("level", t["level"]?.jsonPrimitive?.intOrNull)
            }
        }
        // A watched patent's card shows its expiry (estimated maturity) as an ISO date.
        val exp = if (dimension == "patent") Catalog.date(target.text("estimatedMaturityDate"))?.toString() else null
        val sub = Sub(UUID.randomUUID().toString(), name, dimension!!, target, exp, Instant.now())
        mine.add(sub)
        countUsed(userId)
        return StubServer.json(200, subJson(sub))
    }

    private fun keyOf(dimension: String?, name: String, t: JsonObject): String? = when (dimension) {
        "entity" -> norm(t.text("name") ?: name)
        "patent" -> t.text("pid")?.let(Catalog::numberKey)
        else -> t.text("code")?.let { "${t.text("taxonomy")}:$it" }
    }

    private fun roster(userId: String) = buildJsonObject {
        putJsonArray("items") { subs[userId].orEmpty().forEach { add(subJson(it)) } }
        put("slots", slots(userId))
    }

    private fun subJson(s: Sub) = buildJsonObject {
        put("id", s.id)
        put("name", s.name)
        put("dimension", s.dimension)
        put("exp", s.exp)
        put("target", s.target)
        putJsonObject("notify") {
            put("alerts", s.alerts)
            put("digest", s.digest)
        }
        put("createdAt", s.createdAt.toString())
        put("updatedAt", s.updatedAt.toString())
    }

    /** `WatchSlots`: per dimension the subscriptions held and the plan's limit (null: no limit). */
    private fun slots(userId: String) = buildJsonObject {
        val mine = subs[userId].orEmpty()
        for ((slot, dimension) in listOf("entity" to "entity", "domain" to "tech", "patent" to "patent")) {
            putJsonObject(slot) {
                put("used", mine.count { it.dimension == dimension })
                val permission = PERMISSIONS.getValue(dimension)
                put("limit", if (planOf(userId).containsKey(permission)) limitOf(userId, permission) else 0)
            }
        }
    }

    /** Keeps the plan's `used` counters (reported by `me`) equal to the roster. */
    private fun countUsed(userId: String) {
        val mine = subs[userId].orEmpty()
        PERMISSIONS.forEach { (dimension, permission) -> backend.used[userId to permission] = mine.count { it.dimension == dimension } }
    }

    // ---- plan ----

    private fun planOf(userId: String): JsonObject = plans.getValue(backend.tierOf(userId)).jsonObject

    /** The plan's max for [permission], or null when the plan sets no limit. */
    private fun limitOf(userId: String, permission: String): Int? =
        (planOf(userId)[permission] as? JsonObject)?.get("max")?.jsonPrimitive?.intOrNull

    /** 403 not_entitled when the user's plan lacks [permission]; null when it has it. */
    private fun refusal(userId: String, permission: String): StubServer.Reply? =
        if (planOf(userId).containsKey(permission)) null
        else StubServer.apiError(403, "not_entitled", "$permission needs a paid plan")

    // ---- assets ----

    /** A claimed asset (stored `AssetClaimItem` + claimBasis, id, createdAt) as a `Favorite`. */
    private fun favoriteJson(a: JsonObject) = buildJsonObject {
        for (key in listOf("id", "patentAn", "pid", "title", "patentType", "legalStatus", "filedDate", "note", "createdAt",
            "ipcMain", "statusCode", "applicant", "estimatedMaturityDate", "patentee", "claimBasis")) {
            put(key, a[key] ?: JsonNull)
        }
        put("inventorSeq", a["inventorSeq"] ?: JsonNull)
    }

    /**
     * Claim candidates for [name]: a person matches as inventor (and as patentee where the person
     * owns the patent), an org as patentee (current owners). Newest filing first; counts cover
     * every match, [from]/[size] page the candidates.
     */
    private fun candidates(name: String, kind: String, from: Int, size: Int): JsonObject {
        val n = norm(name)
        val matches = catalog.patents.mapNotNull { p ->
            val basis = listOfNotNull(
                if (p.owners.any { norm(it) == n }) "patentee" else null,
                if (kind == "person" && p.inventors.any { norm(it) == n }) "inventor" else null,
            )
            if (basis.isEmpty()) null else p to basis
        }.sortedByDescending { it.first.appDate }
        return buildJsonObject {
            put("name", name)
            put("kind", kind)
            putJsonObject("counts") {
                put("patentee", matches.count { "patentee" in it.second })
                put("inventor", matches.count { "inventor" in it.second })
            }
            putJsonArray("candidates") {
                matches.drop(from.coerceAtLeast(0)).take(size.coerceAtLeast(0)).forEach { (p, basis) ->
                    add(buildJsonObject {
                        put("pid", p.pid)
                        put("patentAn", p.appNumber)
                        put("title", p.title)
                        put("statusCode", p.statusCode)
                        put("legalStatusText", p.lprs)
                        put("appDate", p.appDate)
                        putJsonArray("applicantName") { p.applicants.forEach { add(it) } }
                        putJsonArray("inventorName") { p.inventors.forEach { add(it) } }
                        put("inventorSeq", p.inventors.indexOfFirst { norm(it) == n }.takeIf { it >= 0 }?.plus(1))
                        putJsonArray("matchedAs") { basis.forEach { add(it) } }
                        putJsonArray("patentee") { p.patentees.forEach { add(it) } }
                        put("estimatedMaturityDate", p.estimatedMaturityDate)
                    })
                }
            }
            put("basisNote", if (kind == "org") "按当前权利人匹配" else "按发明人署名与当前权利人匹配")
        }
    }

    /**
     * Stores the confirmed `AssetClaimItem`s into [Backend.claims] under [basis]: not_entitled
     * without `asset:claim`, claim_cap when the new ones would pass the plan's total. Items
     * already claimed are skipped; patentType and ipcMain are filled from the data set.
     */
    fun claim(userId: String, basis: String, items: List<JsonObject>): StubServer.Reply {
        refusal(userId, "asset:claim")?.let { return it }
        if (basis !in setOf("patentee", "inventor")) return StubServer.apiError(400, "invalid_request", "basis must be patentee or inventor")
        val mine = backend.claims.getOrPut(userId) { CopyOnWriteArrayList() }
        val have = mine.mapNotNull { it.text("pid") }.toSet()
        val fresh = items.filter { it.text("pid") != null }.distinctBy { it.text("pid") }.filter { it.text("pid") !in have }
        val max = limitOf(userId, "asset:claim")
        if (max != null && mine.size + fresh.size > max) {
            return StubServer.apiError(403, "claim_cap", "claimed assets would pass the plan's $max",
                buildJsonObject { put("max", max); put("period", "total") })
        }
        val now = Instant.now().toString()
        fresh.forEach { item ->
            val p = catalog.patent(item.text("pid")!!)
            mine.add(JsonObject(item + mapOf(
                "id" to JsonPrimitive(UUID.randomUUID().toString()),
                "claimBasis" to JsonPrimitive(basis),
                "createdAt" to JsonPrimitive(now),
                "patentType" to (item["patentType"]?.takeIf { it != JsonNull } ?: JsonPrimitive(p?.publicType)),
                "ipcMain" to JsonPrimitive(p?.mainIpc),
            )))
        }
        backend.used[userId to "asset:claim"] = mine.size
        return StubServer.json(200, buildJsonObject {
            put("basis", basis)
            put("claimed", fresh.size)
            put("skipped", items.size - fresh.size)
            put("countsTowardValuation", basis == "patentee")
            put("note", if (basis == "patentee") "持有的专利计入资产估值" else "参与发明的专利只作署名展示，不计入资产估值")
        })
    }

    // ---- rivals ----

    /** Organisations sharing IPC subclasses with [org], most shared patents first. */
    private fun rivals(org: String, limit: Int): JsonObject {
        fun subclasses(ps: List<Catalog.Patent>) = catalog.countBy(ps) { p -> p.ipc.map { it.take(4) } }
        val own = subclasses(catalog.byParty(org))
        val mineCodes = own.map { it.first }.toSet()
        val rivals = catalog.orgs.filter { norm(it.name) != norm(org) }.mapNotNull { party ->
            val theirs = catalog.byParty(party.name)
            val shared = subclasses(theirs).filter { it.first in mineCodes }
            if (shared.isEmpty()) null else Triple(party.name, theirs.size, shared)
        }.sortedWith(compareByDescending<Triple<String, Int, List<Pair<String, Int>>>> { r -> r.third.sumOf { it.second } }.thenBy { it.first })
        return buildJsonObject {
            put("org", org)
            putJsonArray("ipcSubClasses") { own.forEach { add(field(it)) } }
            putJsonArray("rivals") {
                rivals.take(limit.coerceAtLeast(0)).forEach { (name, count, shared) ->
                    add(buildJsonObject {
                        put("name", name)
                        put("patentCount", count)
                        putJsonArray("sharedFields") { shared.forEach { add(field(it)) } }
                        put("reason", "同在 ${shared.take(3).joinToString("、") { it.first }} 布局")
                    })
                }
            }
            putJsonArray("excluded") { add(org) }
            put("note", if (own.isEmpty()) "库中没有该主体的专利，找不到同领域对手" else "按共享的 IPC 小类找同领域主体，仅供参考")
        }
    }

    private fun field(c: Pair<String, Int>) = buildJsonObject {
        put("code", c.first)
        put("title", catalog.label("ipc", c.first))
        put("count", c.second)
    }

    // ---- weekly digest ----

    /**
     * The digest of [entity]'s publications (first publication and grant) by Monday–Sunday week:
     * the issue is the week of its latest publication, with the [SERIES_WEEKS] weeks before it.
     * Null when the data set holds no patent of [entity].
     */
    private fun digest(entity: String): JsonObject? {
        val ps = catalog.byParty(entity)
        if (ps.isEmpty()) return null
        val pubs = ps.flatMap { p -> listOfNotNull(p.firstPubDate, p.grantDate).ifEmpty { listOf(p.pubDate) }.distinct().mapNotNull { d -> Catalog.date(d)?.let { p to it } } }
        val end = pubs.maxOf { it.second }.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        val weeks = (SERIES_WEEKS - 1 downTo 0).map { end.minusWeeks(it.toLong()) }
        fun inWeek(d: LocalDate, weekEnd: LocalDate) = !d.isAfter(weekEnd) && d.isAfter(weekEnd.minusDays(7))
        val counts = weeks.map { w -> pubs.count { inWeek(it.second, w) } }
        val thisWeek = pubs.filter { inWeek(it.second, end) }.map { it.first }.distinct()
        val earlier = pubs.filter { it.second.isBefore(end.minusDays(6)) && !it.second.isBefore(end.minusWeeks(SERIES_WEEKS.toLong())) }.map { it.first }.distinct()
        val last = counts[counts.size - 2]
        val now = counts.last()
        val week = end.format(Catalog.DAY)
        // Theme: the week's leading IPC subclass, its share now against the weeks before.
        val top = catalog.countBy(thisWeek) { p -> p.ipc.map { it.take(4) } }.firstOrNull()
        val share = { among: List<Catalog.Patent>, code: String -> if (among.isEmpty()) 0.0 else among.count { p -> p.ipc.any { it.startsWith(code) } }.toDouble() / among.size }
        val team = catalog.countBy(thisWeek) { it.inventors }.firstOrNull()
        val countries = catalog.countBy(thisWeek) { p -> p.family.map { it.country } }
        val headline = "${entity}本周公开 $now 件" + (top?.let { "，重心在 ${catalog.label("ipc", it.first) ?: it.first}" } ?: "")
        val ops = listOf("transfer" to "权利转移" to { p: Catalog.Patent -> p.assignments.size },
            "license" to "许可备案" to { p: Catalog.Patent -> p.licenses.size }, "pledge" to "质押登记" to { p: Catalog.Patent -> p.pledges.size })
            .map { (vl, f) -> Triple(vl.first, vl.second, thisWeek.sumOf(f)) }.filter { it.third > 0 }
        val legal = thisWeek.count { it.statusCode == "20" || it.statusCode == "21" || it.statusCode == "22" }
        return buildJsonObject {
            put("entityName", entity)
            put("week", week)
            put("issue", end.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR))
            put("headline", headline)
            put("read", false)
            put("notificationId", "digest:$entity:$week")
            putJsonObject("page1") {
                put("thisWeekCount", now)
                put("lastWeekCount", last)
                put("changePct", if (last > 0) Math.round((now - last) * 1000.0 / last) / 10.0 else null)
                putJsonArray("weeklySeries") {
                    weeks.zip(counts).forEach { (w, c) ->
                        add(buildJsonObject { put("from", w.minusDays(6).toString()); put("to", w.toString()); put("count", c) })
                    }
                }
            }
            putJsonObject("page2") {
                put("verdict", top?.let { "本周 ${it.second} 件落在 ${it.first}" })
                if (top != null) putJsonObject("theme") {
                    val prev = share(earlier, top.first)
                    val curr = share(thisWeek, top.first)
                    put("word", catalog.label("ipc", top.first) ?: top.first)
                    put("prevShare", prev)
                    put("currShare", curr)
                    put("ratio", if (prev > 0) curr / prev else null)
                } else put("dropReason", "no_signal")
            }
            putJsonObject("page3") {
                putJsonArray("ops") { ops.forEach { (verb, label, c) -> add(buildJsonObject { put("verb", verb); put("label", label); put("count", c) }) } }
                putJsonArray("legal") {
                    if (legal > 0) add(buildJsonObject { put("verb", "lapsed"); put("label", "失效或逾期"); put("count", legal) })
                }
                put("verdict", null as String?)
                team?.let { (name, c) -> putJsonObject("team") { put("name", name); put("count", c); put("share", c.toDouble() / thisWeek.size) } }
            }
            putJsonObject("page4") {
                if (countries.isEmpty()) put("dropReason", "no_expansion") else putJsonObject("international") {
                    put("countryCount", countries.size)
                    put("entryCount", countries.sumOf { it.second })
                    putJsonArray("countries") {
                        countries.forEach { (code, c) -> add(buildJsonObject { put("code", code); put("name", catalog.label("geo", code) ?: code); put("count", c) }) }
                    }
                    put("topCountry", countries.first().first)
                }
            }
            putJsonArray("available") {
                add(buildJsonObject { put("entityName", entity); put("week", week); put("headline", headline); put("read", false) })
            }
            putJsonObject("meta") {
                put("asOf", end.toString())
                put("unit", "件")
                put("window", "${SERIES_WEEKS} 周")
                put("seriesWeeks", SERIES_WEEKS)
                put("note", "按该主体最近一次公开所在周出刊，公开含首次公开与授权公告")
            }
        }
    }

    // ---- pool compare ----

    /**
     * Compares [pids] on six dimensions. The pool is the user's claimed assets and watched
     * patents; pids outside it are skipped (notInPool), pids in it but not in the data set are
     * notFound. A dimension's score is its raw value against the group's best (best = 100); a
     * dimension with no raw value above 0 is empty.
     */
    private fun compare(userId: String, pids: List<String>): JsonObject {
        val pool = backend.claims[userId].orEmpty().mapNotNull { it.text("pid") } +
            subs[userId].orEmpty().filter { it.dimension == "patent" }.mapNotNull { it.target.text("pid") }
        val poolKeys = pool.map(Catalog::numberKey).toSet()
        val notInPool = pids.filter { Catalog.numberKey(it) !in poolKeys }
        val inPool = pids - notInPool.toSet()
        val found = inPool.mapNotNull { catalog.patent(it) }
        val notFound = inPool.filter { catalog.patent(it) == null }
        val today = Catalog.today()
        // key → label, raw value of a patent (null: unknown), basis text
        val dims = listOf<Triple<String, String, (Catalog.Patent) -> Pair<Double?, String>>>(
            Triple("impact", "影响力") { p -> catalog.citedBy(p).size.let { it.toDouble() to "被引 $it 次" } },
            Triple("scope", "保护范围") { p -> p.claims.size.toDouble() to "权利要求 ${p.claims.size} 项，独立 ${p.independentClaims} 项" },
            Triple("global", "全球布局") { p -> p.family.size.toDouble() to "同族 ${p.family.size} 件" },
            Triple("operation", "运营活跃") { p ->
                (p.licenses.size + p.assignments.size + p.pledges.size).toDouble() to "许可 ${p.licenses.size} · 转让 ${p.assignments.size} · 质押 ${p.pledges.size}"
            },
            Triple("stability", "权利稳定") { p -> catalog.value(p, today).legal to "法律状态：${p.lprs}" },
            Triple("runway", "剩余寿命") { p ->
                val end = Catalog.date(p.estimatedMaturityDate)
                val lapsed = p.statusCode == "20" || p.statusCode == "21"
                when {
                    lapsed -> 0.0 to "已失效"
                    end == null -> null to "无届满日"
                    else -> (ChronoUnit.DAYS.between(today, end).coerceAtLeast(0) / 365.0) to "预计 $end 届满"
                }
            },
        )
        val raws = dims.map { (_, _, f) -> found.map(f) }
        val best = raws.map { col -> col.mapNotNull { it.first }.maxOrNull() ?: 0.0 }
        val empty = dims.indices.filter { best[it] <= 0.0 }.map { dims[it].first }
        fun score(d: Int, raw: Double?) = raw?.let { if (best[d] > 0) Math.round(it / best[d] * 1000) / 10.0 else 0.0 }
        val leading = found.indices.map { i -> dims.indices.count { d -> dims[d].first !in empty && raws[d][i].first == best[d] } }
        return buildJsonObject {
            putJsonArray("patents") {
                found.forEachIndexed { i, p ->
                    add(buildJsonObject {
                        put("pid", p.pid)
                        put("title", p.title)
                        put("appNumber", p.appNumber)
                        put("statusCode", p.statusCode)
                        put("legalStatusText", p.lprs)
                        putJsonArray("dimensions") {
                            dims.forEachIndexed { d, (key, label, _) ->
                                val (raw, basis) = raws[d][i]
                                add(buildJsonObject {
                                    put("key", key)
                                    put("label", label)
                                    put("raw", raw?.let { Math.round(it * 10) / 10.0 })
                                    put("score", score(d, raw))
                                    put("basis", basis)
                                })
                            }
                        }
                        put("leadingCount", leading[i])
                    })
                }
            }
            val lead = leading.indices.maxByOrNull { leading[it] }
            put("conclusion", if (lead == null) "没有可对比的专利" else "「${found[lead].title}」在 ${leading[lead]} 个维度领先")
            putJsonArray("emptyDimensions") { empty.forEach { add(it) } }
            putJsonObject("coverage") {
                put("requested", pids.size)
                put("resolved", found.size)
                putJsonArray("notInPool") { notInPool.forEach { add(it) } }
                putJsonArray("notFound") { notFound.forEach { add(it) } }
            }
            put("note", "分值为组内相对值：每个维度以组内最高者为 100")
        }
    }

    companion object {
        /** Subscription dimension → the plan permission that gives its slots. */
        val PERMISSIONS = mapOf("entity" to "watch:entity", "patent" to "watch:patent", "tech" to "watch:domain")
        val ALERT_LEVELS = setOf("off", "new_patent", "change", "all")
        const val SERIES_WEEKS = 8
    }
}
