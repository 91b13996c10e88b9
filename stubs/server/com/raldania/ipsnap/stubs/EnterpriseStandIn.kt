/*
 * Registers the enterprise routes on the backend in `init`, and each handler reads its request
 * body and answers from the shared catalog. Every route except `enterprise/valuation/basic` first
 * asks `refusal` about the plan stored for the user. `raw` builds one organisation's capabilities
 * and score. `profile` then builds `raw` again for every other catalog organisation to set rank
 * and percentile, so each `profile` call, including each benchmark name, recomputes the whole
 * catalog. Only a detailed valuation that finds a profile adds one to `backend.used` under the
 * user and permission.
 */
package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.Catalog.Companion.norm
import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import kotlin.math.ln
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Enterprise routes of the backend stand-in, computed from an organisation's patents in the shared
 * [Catalog] (those naming it, after [norm], as applicant or owner) and their [Catalog.value]:
 * - `enterprise/valuation/basic` (everyone) and `enterprise/valuation/detailed`
 *   (`enterprise:valuation:detailed`): `{data}`, null for a name with neither a party record nor
 *   patents. Capabilities 0–100: output 15·ln(1+patents) + 10·ln(1+inventions); quality the mean
 *   value total; growth 70·(share filed in the last 5 years) + 30·(share in 战新); commercialization
 *   the mean economic score; talent 20·ln(1+inventors) + 40·(share active in the last 5 years); risk
 *   the mean legal score. Innovation score 0.25 output + 0.25 quality + 0.15 growth + 0.15
 *   commercialization + 0.1 talent + 0.1 risk; rank and percentile among the catalog's
 *   organisations with patents; grade A from 80, B from 60, C from 40, else D.
 * - `enterprise/patents` (`enterprise:patents`): its patents published in [startDate, endDate],
 *   narrowed by publicType and statusCodes, newest publication first, paged by from/size.
 * - `enterprise/talents` (`enterprise:talents`): its inventors ranked by score = 0.6·(mean value
 *   total of their patents) + 8·min(patents, 5); citations count the records citing their patents,
 *   activity is the share filed in the last 5 years.
 * - `enterprise/benchmark` (`enterprise:benchmark`): 2–5 names; the six capabilities as radar,
 *   counts, ratio, portfolio value, mean score and rank as hard metrics, the innovation score as
 *   a standalone dimension.
 * A plan without the permission gets 403 not_entitled.
 */
class EnterpriseStandIn(private val server: StubServer, private val backend: Backend) {
    private val catalog get() = server.catalog
    private val plans: JsonObject = Json.parseToJsonElement(File(server.dataDir, "plans.json").readText()).jsonObject

    /** What an organisation's patents give (see the class comment). */
    class Profile(val name: String, val party: Catalog.Party?, val patents: List<Catalog.Patent>, val values: List<Catalog.Value>) {
        val capabilities = mutableMapOf<String, Double?>()
        var score = 0.0
        var rank = 0
        var percentile = 0.0
        fun count(p: (Catalog.Patent) -> Boolean) = patents.count(p).toDouble()
        fun ratio(n: Double) = if (patents.isEmpty()) null else round(n / patents.size, 3)
        val inventions get() = count { it.publicType == "1" || it.publicType == "4" }
        val active get() = count { it.statusCode == "10" }
        val highValue get() = values.count { it.highValue }.toDouble()
        val portfolioValue get() = values.sumOf { it.estimatedValue }
        val avgScore get() = values.map { it.total }.average().takeIf { !it.isNaN() }?.let { round(it, 1) }
        val inventors get() = patents.flatMap { it.inventors }.distinct()
        val grade get() = when { score >= 80 -> "A"; score >= 60 -> "B"; score >= 40 -> "C"; else -> "D" }
    }

    init {
        backend.route("POST", "enterprise/valuation/basic") { call, _ ->
            val p = profile(call.json().text("orgname").orEmpty())
            StubServer.json(200, buildJsonObject { put("data", p?.let(::basic) ?: JsonNull) })
        }
        backend.route("POST", "enterprise/valuation/detailed") { call, user ->
            refusal(user.id, "enterprise:valuation:detailed")?.let { return@route it }
            val p = profile(call.json().text("orgname").orEmpty())
            if (p != null) backend.used.merge(user.id to "enterprise:valuation:detailed", 1, Int::plus)
            StubServer.json(200, buildJsonObject { put("data", p?.let(::detailed) ?: JsonNull) })
        }
        backend.route("POST", "enterprise/patents") { call, user ->
            refusal(user.id, "enterprise:patents")?.let { return@route it }
            patents(call.json())
        }
        backend.route("POST", "enterprise/talents") { call, user ->
            refusal(user.id, "enterprise:talents")?.let { return@route it }
            StubServer.json(200, talents(call.json().text("orgname").orEmpty()))
        }
        backend.route("POST", "enterprise/benchmark") { call, user ->
            refusal(user.id, "enterprise:benchmark")?.let { return@route it }
            val names = call.json()["orgnames"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content.trim() }.filter { it.isNotEmpty() }.distinct()
            if (names.size !in 2..5) return@route StubServer.apiError(400, "invalid_request", "benchmark takes 2 to 5 orgnames")
            StubServer.json(200, benchmark(names))
        }
    }

    /** 403 not_entitled when the user's plan lacks [permission]; null when it has it. */
    private fun refusal(userId: String, permission: String): StubServer.Reply? =
        if (plans.getValue(backend.tierOf(userId)).jsonObject.containsKey(permission)) null
        else StubServer.apiError(403, "not_entitled", "$permission needs a paid plan")

    // ---- the model ----

    private fun raw(name: String): Profile? {
        val party = catalog.party(name)
        val patents = catalog.byParty(party?.name ?: name)
        if (party == null && patents.isEmpty()) return null
        return Profile(party?.name ?: name.trim(), party, patents, patents.map { catalog.value(it) }).apply {
            val recent = Catalog.today().minusYears(5).format(Catalog.DAY)
            val fresh = patents.filter { it.appDate >= recent }
            val n = patents.size.toDouble()
            fun mean(f: (Catalog.Value) -> Double) = values.map(f).average().takeIf { !it.isNaN() }
            capabilities["output"] = cap(15 * ln(1 + n) + 10 * ln(1 + inventions))
            capabilities["quality"] = mean { it.total }?.let(::cap)
            capabilities["growth"] = if (n == 0.0) null else cap(70 * fresh.size / n + 30 * count { it.strnew.isNotEmpty() } / n)
            capabilities["commercialization"] = mean { it.economic }?.let(::cap)
            capabilities["talent"] = if (n == 0.0) null
                else cap(20 * ln(1.0 + inventors.size) + 40 * fresh.flatMap { it.inventors }.distinct().size / inventors.size.coerceAtLeast(1))
            capabilities["risk"] = mean { it.legal }?.let(::cap)
            score = round(listOf("output" to 0.25, "quality" to 0.25, "growth" to 0.15, "commercialization" to 0.15, "talent" to 0.1, "risk" to 0.1)
                .sumOf { (k, w) -> w * (capabilities[k] ?: 0.0) }, 1)
        }
    }

    /** [name]'s profile with its rank and percentile among the catalog's organisations with patents. */
    fun profile(name: String): Profile? {
        val p = raw(name) ?: return null
        val others = catalog.orgs.filter { norm(it.name) != norm(p.name) }.mapNotNull { raw(it.name) }.filter { it.patents.isNotEmpty() }
        p.rank = 1 + others.count { it.score > p.score }
        p.percentile = if (others.isEmpty()) 1.0 else round(others.count { it.score < p.score }.toDouble() / others.size, 3)
        return p
    }

    private fun basic(p: Profile) = buildJsonObject {
        put("innovationScore", p.score)
        put("innovationRank", p.rank)
        put("scorePercentile", p.percentile)
        put("name", p.name)
        put("innovationGrade", p.grade)
        putJsonObject("capabilities") { capabilities(p, withRisk = false) }
        put("portfolioValue", p.portfolioValue)
        put("activeCount", p.active)
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.capabilities(p: Profile, withRisk: Boolean) {
        put("outputCapability", p.capabilities["output"])
        put("qualityCapability", p.capabilities["quality"])
        put("growthCapability", p.capabilities["growth"])
        put("commercializationCapability", p.capabilities["commercialization"])
        put("talentCapability", p.capabilities["talent"])
        if (withRisk) put("riskCapability", p.capabilities["risk"])
    }

    private fun detailed(p: Profile): JsonObject {
        val recent5 = Catalog.today().minusYears(5).format(Catalog.DAY)
        val recent10 = Catalog.today().minusYears(10).format(Catalog.DAY)
        val families = p.patents.filter { f -> f.family.any { it.country != "CN" } }
        val countries = p.patents.flatMap { f -> f.family.map { it.country } + f.pubCountryCode }.distinct()
        return buildJsonObject {
            putJsonObject("profile") {
                put("name", p.name)
                put("unifiedSocialCreditCode", p.party?.unifiedSocialCreditCode)
                putJsonArray("enterpriseTags") { p.party?.enterpriseTags.orEmpty().forEach { add(it) } }
                put("businessScope", p.party?.businessScope)
                put("address", p.party?.address)
                put("legalRepresentative", p.party?.legalRepresentative)
                put("registeredCapital", p.party?.registeredCapital)
                put("incorporationDate", p.party?.incorporationDate)
                put("shareholders", p.party?.shareholders)
                put("innovationGrade", p.grade)
            }
            put("innovationScore", p.score)
            put("innovationRank", p.rank)
            put("scorePercentile", p.percentile)
            put("capabilityRank", p.rank)
            put("commercializationRank", null as Double?)
            put("patentScorePercentile", p.percentile)
            put("dataVersion", 1)
            putJsonObject("capabilities") { capabilities(p, withRisk = true) }
            putJsonObject("portfolio") {
                put("patentCount", p.patents.size)
                put("inventionCount", p.inventions)
                put("inventionRatio", p.ratio(p.inventions))
                put("utilityModelCount", p.count { it.publicType == "2" })
                put("designCount", p.count { it.publicType == "3" })
                put("activeCount", p.active)
                put("activeRatio", p.ratio(p.active))
                put("inactiveCount", p.count { it.statusCode == "20" || it.statusCode == "21" })
                put("inactiveRatio", p.ratio(p.count { it.statusCode == "20" || it.statusCode == "21" }))
                put("pendingCount", p.count { it.statusCode == "30" || it.statusCode == "22" })
                put("pendingRatio", p.ratio(p.count { it.statusCode == "30" || it.statusCode == "22" }))
                put("activeInventionCount", p.count { it.statusCode == "10" && it.publicType == "4" })
                put("highValueCount", p.highValue)
                put("highValueRatio", p.ratio(p.highValue))
                put("ipcSubclassCount", p.patents.flatMap { f -> f.ipc.map { it.take(4) } }.distinct().size)
                put("countryCoverage", countries.size)
                put("foreignFamilyCount", families.size)
                put("foreignFamilyRatio", p.ratio(families.size.toDouble()))
                put("avgForeignFamily", if (p.patents.isEmpty()) null else round(p.patents.sumOf { f -> f.family.count { it.country != "CN" } }.toDouble() / p.patents.size, 2))
                put("emergingIndustryCount", p.count { it.strnew.isNotEmpty() })
                put("emergingIndustryRatio", p.ratio(p.count { it.strnew.isNotEmpty() }))
                put("citedCount", p.count { catalog.citedBy(it).isNotEmpty() })
                put("coOwnedCount", p.count { it.owners.size > 1 })
                put("coOwnedRatio", p.ratio(p.count { it.owners.size > 1 }))
            }
            putJsonObject("activity") {
                put("awardCount", p.patents.sumOf { it.awards.size })
                put("activityLast10Y", round(p.count { it.appDate >= recent10 } / 10.0, 2))
                put("shareLast5Y", p.ratio(p.count { it.appDate >= recent5 }))
                put("industryUniversityCount", p.count { f -> f.applicants.any { catalog.party(it)?.type in setOf("university", "institute") } && f.applicants.size > 1 })
                put("inventorCount", p.inventors.size)
                put("activeInventorsLast5Y", p.patents.filter { it.appDate >= recent5 }.flatMap { it.inventors }.distinct().size)
            }
            putJsonObject("commercialization") {
                put("portfolioValue", p.portfolioValue)
                put("inventionValue", p.patents.zip(p.values).filter { (f, _) -> f.publicType == "1" || f.publicType == "4" }.sumOf { it.second.estimatedValue })
                put("utilityModelValue", p.patents.zip(p.values).filter { (f, _) -> f.publicType == "2" }.sumOf { it.second.estimatedValue })
                put("maxPatentScore", p.values.maxOfOrNull { it.total })
                put("avgPatentScore", p.avgScore)
                put("licenseCount", p.patents.sumOf { it.licenses.size })
                put("assignOutCount", p.patents.sumOf { it.assignments.size })
                put("pledgeCount", p.patents.sumOf { it.pledges.size })
            }
            putJsonObject("risk") {}
            putJsonObject("otherIp") { put("standardCount", p.patents.sumOf { it.standards.size }) }
        }
    }

    private fun patents(body: JsonObject): StubServer.Reply {
        val org = body.text("orgname").orEmpty()
        val start = body.text("startDate").orEmpty()
        val end = body.text("endDate").orEmpty()
        if (org.isBlank() || start.length != 8 || end.length != 8) {
            return StubServer.apiError(400, "invalid_request", "orgname, startDate and endDate (yyyyMMdd) are required")
        }
        val type = body.text("publicType")
        val codes = (body["statusCodes"] as? JsonArray)?.map { it.jsonPrimitive.content }
        val from = (body.text("from")?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val size = (body.text("size")?.toIntOrNull() ?: 20).coerceAtLeast(0)
        val hits = catalog.byParty(catalog.party(org)?.name ?: org)
            .filter { it.pubDate in start..end && (type == null || it.publicType == type) && (codes == null || it.statusCode in codes) }
            .sortedByDescending { it.pubDate }
        return StubServer.json(200, buildJsonObject {
            put("total", hits.size)
            put("from", from)
            put("size", size)
            put("hasMore", from + size < hits.size)
            putJsonArray("items") {
                hits.drop(from).take(size).forEach { p ->
                    addJsonObject {
                        put("pid", p.pid)
                        put("title", p.title)
                        put("publicType", p.publicType)
                        putJsonArray("pubNumber") { p.pubNumbers.forEach { add(it) } }
                        put("pubDate", p.pubDate)
                        putJsonArray("appNumber") { add(p.appNumber) }
                        put("appDate", p.appDate)
                        put("mainIpc", p.mainIpc)
                        put("statusCode", p.statusCode)
                    }
                }
            }
        })
    }

    fun talents(org: String): JsonObject {
        val patents = catalog.byParty(catalog.party(org)?.name ?: org)
        val recent = Catalog.today().minusYears(5).format(Catalog.DAY)
        val ranked = patents.flatMap { it.inventors }.distinct().map { name ->
            val own = patents.filter { name in it.inventors }
            val score = round(0.6 * own.map { catalog.value(it).total }.average() + 8 * minOf(own.size, 5), 1)
            Triple(name, own, score)
        }.sortedWith(compareByDescending<Triple<String, List<Catalog.Patent>, Double>> { it.third }.thenByDescending { it.second.size }.thenBy { it.first })
        return buildJsonObject {
            putJsonArray("talents") {
                ranked.forEachIndexed { i, (name, own, score) ->
                    addJsonObject {
                        put("rank", i + 1)
                        put("name", name)
                        put("patentCount", own.size)
                        put("activity", round(own.count { it.appDate >= recent }.toDouble() / own.size, 3))
                        put("citations", own.sumOf { catalog.citedBy(it).size })
                        put("score", score)
                    }
                }
            }
        }
    }

    private fun benchmark(names: List<String>): JsonObject {
        val profiles = names.associateWith { profile(it)?.takeIf { p -> p.patents.isNotEmpty() } }
        return buildJsonObject {
            putJsonArray("dimensions") {
                RADAR.forEach { (key, label) -> dimension(key, label, "score_0_100", higherIsBetter = true, standalone = false) }
                dimension("innovationScore", "综合科创分", "score_0_100", higherIsBetter = true, standalone = true)
            }
            putJsonArray("metrics") {
                HARD.forEach { (key, label, scale) ->
                    addJsonObject {
                        put("key", key)
                        put("label", label)
                        put("scale", scale)
                        put("higherIsBetter", key != "innovationRank")
                        put("note", null as String?)
                    }
                }
            }
            putJsonArray("items") {
                names.forEach { name ->
                    val p = profiles[name]
                    addJsonObject {
                        put("orgname", name)
                        put("matchedName", p?.name)
                        put("matched", p != null)
                        put("innovationGrade", p?.grade)
                        putJsonObject("radar") { RADAR.forEach { (key, _) -> put(key, p?.capabilities?.get(CAPABILITY.getValue(key))) } }
                        putJsonObject("hard") {
                            if (p != null) {
                                put("patentCount", p.patents.size)
                                put("inventionCount", p.inventions)
                                put("activeCount", p.active)
                                put("highValueCount", p.highValue)
                                put("inventionRatio", p.ratio(p.inventions))
                                put("portfolioValue", p.portfolioValue)
                                put("avgPatentScore", p.avgScore)
                                put("inventorCount", p.inventors.size)
                                put("innovationRank", p.rank)
                                put("innovationScore", p.score)
                            }
                        }
                        putJsonArray("missing") {
                            if (p == null) (RADAR.map { it.first } + HARD.map { it.first } + "innovationScore").forEach { add(it) }
                            else RADAR.filter { (key, _) -> p.capabilities[CAPABILITY.getValue(key)] == null }.forEach { add(it.first) }
                        }
                    }
                }
            }
            putJsonObject("calibration") {
                putJsonArray("scales") {
                    (HARD.map { it.first to it.third } + RADAR.map { it.first to "score_0_100" } + ("innovationScore" to "score_0_100"))
                        .groupBy({ it.second }, { it.first }).forEach { (scale, fields) ->
                            addJsonObject {
                                put("scale", scale)
                                putJsonArray("fields") { fields.forEach { add(it) } }
                                put("note", SCALE_NOTES.getValue(scale))
                            }
                        }
                }
                putJsonArray("orthogonalFields") {
                    addJsonObject {
                        put("field", "patentCount")
                        putJsonArray("doNotPairWith") { add("inventionCount"); add("activeCount") }
                        put("reason", "发明数、有效数都是专利总数的一部分，并列比较会重复计入规模")
                    }
                }
                put("compositeScoreNote", "综合科创分 = 0.25 成果 + 0.25 质量 + 0.15 增长 + 0.15 转化 + 0.1 人才 + 0.1 风险")
                put("missingFieldNote", "未收录的主体或维度记为缺失，不按 0 分计")
            }
            putJsonObject("cost") {
                put("pointsPerOrg", POINTS_PER_ORG)
                put("orgs", names.size)
                put("estimatedPoints", POINTS_PER_ORG * names.size)
                put("note", "每个主体按 $POINTS_PER_ORG 点计")
            }
        }
    }

    private fun kotlinx.serialization.json.JsonArrayBuilder.dimension(key: String, label: String, scale: String, higherIsBetter: Boolean, standalone: Boolean) =
        addJsonObject {
            put("key", key)
            put("label", label)
            put("scale", scale)
            put("higherIsBetter", higherIsBetter)
            put("standalone", standalone)
            putJsonArray("doNotPairWith") {}
            put("note", null as String?)
        }

    private companion object {
        const val POINTS_PER_ORG = 10

        /** Radar keys of the app's BenchmarkRadar and their labels. */
        val RADAR = listOf("kccgl" to "科创成果力", "zlzll" to "专利质量力", "cxzzl" to "持续增长力", "cxzhl" to "创新转化力", "rcjsl" to "人才建设力", "fxffl" to "风险防范力")
        val CAPABILITY = mapOf("kccgl" to "output", "zlzll" to "quality", "cxzzl" to "growth", "cxzhl" to "commercialization", "rcjsl" to "talent", "fxffl" to "risk")

        /** Hard metrics: key, label, scale. */
        val HARD = listOf(
            Triple("patentCount", "专利总数", "count"),
            Triple("inventionCount", "发明专利", "count"),
            Triple("activeCount", "有效专利", "count"),
            Triple("highValueCount", "高价值专利", "count"),
            Triple("inventionRatio", "发明占比", "ratio_0_1"),
            Triple("portfolioValue", "组合估值", "currency_cny"),
            Triple("avgPatentScore", "平均专利评分", "score_0_100"),
            Triple("inventorCount", "发明人数", "count"),
            Triple("innovationRank", "科创排名", "rank"),
        )
        val SCALE_NOTES = mapOf(
            "count" to "件数/人数，不归一化",
            "ratio_0_1" to "0–1 比例",
            "currency_cny" to "人民币元，按专利估值合计",
            "score_0_100" to "0–100 分",
            "rank" to "名次，越小越好",
        )

        fun cap(v: Double) = round(v.coerceIn(0.0, 100.0), 1)
        fun round(v: Double, digits: Int): Double = Math.pow(10.0, digits.toDouble()).let { Math.round(v * it) / it }
    }
}
