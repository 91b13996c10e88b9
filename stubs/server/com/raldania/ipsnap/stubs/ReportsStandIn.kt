package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Report routes of the backend stand-in:
 * - `public/report-prices`: the `ReportPrice` rows of stubs/data/report-prices.json (the app's
 *   PrivilegeCompareTable prices: standard for free and VIP, svip for SVIP).
 * - `reports/generate` {type patent|entity, target pid|name}: a paid tier (VIP/SVIP) generates; a
 *   free user generates only against a paid, unused single-report order of that kind (order_type
 *   "report", item_code = type), else 402 `payment_required` (the app then opens its purchase
 *   sheet). An unknown patent gets 404.
 * - `reports`, `reports/{id}/status`: the user's reports, newest first. A report is "generating"
 *   for [READY_AFTER_MS] after creation, then "ready" — or "failed" for an entity that owns no
 *   patent in the data set (nothing to evaluate; its order is handed back). On becoming ready a
 *   `report_ready` notification is added ([Backend.notify]).
 * - `reports/{id}/download-url`: a signed URL on this server, valid [URL_TTL_SECONDS], that serves
 *   the report as a small PDF written here from the data set ([Catalog.value] of the patent, or of
 *   the organisation's patents).
 */
class ReportsStandIn(private val server: StubServer, private val backend: Backend) {
    companion object {
        /** How long a report stays "generating". */
        const val READY_AFTER_MS = 3_000L
        const val URL_TTL_SECONDS = 3_600
    }

    /** One report; [orderId] is the single-report order it used, if any. */
    class Rec(
        val id: String, val userId: String, val type: String, val target: String,
        val fileName: String, val createdAt: Instant, val orderId: String?, val pdf: String?,
    ) {
        @Volatile var notified = false
    }

    /** Reports by user id, in creation order. */
    val reports = ConcurrentHashMap<String, CopyOnWriteArrayList<Rec>>()

    /** Signed-URL token → (report id, expiry). */
    private val signed = ConcurrentHashMap<String, Pair<String, Instant>>()

    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    private val catalog get() = server.catalog

    private val prices = Json.parseToJsonElement(File(server.dataDir, "report-prices.json").readText()).jsonObject

    /** The status as of [now]; the first read (or the timer) past the delay sends the notification. */
    fun statusOf(r: Rec, now: Instant = Instant.now()): String {
        if (now.isBefore(r.createdAt.plusMillis(READY_AFTER_MS))) return "generating"
        if (r.pdf == null) return "failed"
        synchronized(r) {
            if (!r.notified) {
                r.notified = true
                backend.notify(
                    r.userId, "report_ready", "报告已生成", "${r.fileName.removeSuffix(".pdf")} 已生成，可在「我的报告」查看",
                    entityName = r.target.takeIf { r.type == "entity" },
                    payload = buildJsonObject { put("route", "myReports") },
                )
            }
        }
        return "ready"
    }

    private fun json(r: Rec) = buildJsonObject {
        val status = statusOf(r)
        put("id", r.id)
        put("type", r.type)
        put("targetId", r.target)
        put("fileName", r.fileName)
        put("status", status)
        put("fileSize", if (status == "ready") r.pdf!!.length.toDouble() else null)
        put("createdAt", r.createdAt.toString())
        put("updatedAt", (if (status == "generating") r.createdAt else r.createdAt.plusMillis(READY_AFTER_MS)).toString())
    }

    /** A paid single-report order of [type] that no report of the user has used yet. */
    private fun unusedOrder(userId: String, type: String): String? {
        val used = reports[userId].orEmpty().filter { statusOf(it) != "failed" }.mapNotNull { it.orderId }.toSet()
        return backend.payments.orders[userId].orEmpty().firstOrNull {
            it.orderType == "report" && it.itemCode == type && backend.payments.statusOf(it) == "paid" && it.id !in used
        }?.id
    }

    /** POST reports/generate {type, target} for [userId], created at [now]. */
    fun generate(userId: String, body: JsonObject, now: Instant = Instant.now()): StubServer.Reply {
        val type = body.text("type")
        val target = body.text("target")?.trim().orEmpty()
        if (type != "patent" && type != "entity") return StubServer.apiError(400, "invalid_request", "type must be patent or entity")
        if (target.isEmpty()) return StubServer.apiError(400, "invalid_request", "target is required")
        val subject = if (type == "patent") {
            catalog.patent(target)?.title ?: return StubServer.apiError(404, "not_found", "未找到该专利")
        } else catalog.party(target)?.name ?: target
        val order = if (backend.tierOf(userId) == "free") {
            unusedOrder(userId, type) ?: return StubServer.apiError(402, "payment_required", "请先购买单份报告或开通会员")
        } else null
        val name = (if (type == "patent") "专利评估报告" else "科创分析报告") + "-$subject.pdf"
        val rec = Rec(UUID.randomUUID().toString(), userId, type, target, name, now, order, pdf(type, target, now))
        reports.getOrPut(userId) { CopyOnWriteArrayList() }.add(rec)
        // Settles (and notifies) when ready even if nobody polls.
        val wait = Duration.between(Instant.now(), rec.createdAt.plusMillis(READY_AFTER_MS)).toMillis()
        timer.schedule({ statusOf(rec) }, wait.coerceAtLeast(0), TimeUnit.MILLISECONDS)
        return StubServer.json(200, buildJsonObject { put("reportId", rec.id); put("status", "generating") })
    }

    init {
        server.route("GET", "/functions/v1/app-api/public/report-prices") {
            StubServer.json(200, buildJsonObject { put("items", prices.getValue("items")) })
        }
        backend.route("POST", "reports/generate") { call, user -> generate(user.id, call.json()) }
        backend.route("GET", "reports") { _, user ->
            StubServer.json(200, buildJsonObject { put("items", JsonArray(reports[user.id].orEmpty().reversed().map { json(it) })) })
        }
        backend.route("GET", "reports/([^/]+)/status") { call, user ->
            val r = reports[user.id]?.firstOrNull { it.id == call.groups[0] }
                ?: return@route StubServer.apiError(404, "not_found", "报告不存在")
            StubServer.json(200, json(r))
        }
        backend.route("GET", "reports/([^/]+)/download-url") { call, user ->
            val r = reports[user.id]?.firstOrNull { it.id == call.groups[0] }
                ?: return@route StubServer.apiError(404, "not_found", "报告不存在")
            if (statusOf(r) != "ready") return@route StubServer.apiError(409, "conflict", "报告尚未生成")
            val token = UUID.randomUUID().toString().replace("-", "")
            signed[token] = r.id to Instant.now().plusSeconds(URL_TTL_SECONDS.toLong())
            StubServer.json(200, buildJsonObject {
                put("signedUrl", "${server.url}/storage/v1/object/sign/reports/${r.id}.pdf?token=$token")
                put("expiresIn", URL_TTL_SECONDS)
            })
        }
        // The signed URL itself: no bearer token, the URL's token is the key.
        server.route("GET", "/storage/v1/object/sign/reports/([^/]+)\\.pdf") { call ->
            val (id, expiry) = signed[call.query["token"].orEmpty()]
                ?.takeIf { it.first == call.groups[0] && Instant.now().isBefore(it.second) }
                ?: return@route StubServer.apiError(403, "invalid_signature", "签名无效或已过期")
            val r = reports.values.flatten().first { it.id == id }
            StubServer.Reply(200, r.pdf!!, "application/pdf")
        }
    }

    // ── the report PDF ───────────────────────────────────────────────────────

    /** The report's pages (lines of text), or null when there is nothing to evaluate. */
    private fun pages(type: String, target: String, at: Instant): List<List<String>>? {
        val date = at.toString().take(10)
        if (type == "patent") {
            val p = catalog.patent(target) ?: return null
            val v = catalog.value(p)
            return listOf(
                listOf(
                    "专利评估报告", p.title,
                    "公开号：${p.pubNumbers.firstOrNull() ?: "—"}　申请号：${p.appNumber}",
                    "专利权人：${p.owners.joinToString("、")}",
                    "法律状态：${catalog.statusLabel(p.statusCode) ?: p.statusCode}（${p.lprs}）",
                    "技术价值 ${v.technical}　法律价值 ${v.legal}　经济价值 ${v.economic}",
                    "综合评分 ${v.total}${if (v.highValue) "（高价值）" else ""}",
                    "预估价值 ¥${"%,.0f".format(v.estimatedValue)}",
                    "生成日期 $date",
                ),
                listOf("摘要") + p.abstract.chunked(32).take(30),
            )
        }
        val org = catalog.party(target)
        val owned = catalog.byParty(org?.name ?: target).ifEmpty { return null }
        val values = owned.map { it to catalog.value(it) }.sortedByDescending { it.second.total }
        return listOf(
            listOf(
                "科创分析报告", org?.name ?: target,
                "地区：${org?.let { o -> listOfNotNull(o.province?.let { catalog.label("geo", it) }, o.city).joinToString(" ").ifEmpty { o.country } } ?: "—"}",
                "专利数 ${owned.size}　有效 ${owned.count { it.statusCode == "10" }}　高价值 ${values.count { it.second.highValue }}",
                "平均综合评分 ${"%.1f".format(values.map { it.second.total }.average())}",
                "专利总资产预估 ¥${"%,.0f".format(values.sumOf { it.second.estimatedValue })}",
                "主要 IPC：${catalog.countBy(owned) { listOfNotNull(it.mainIpc?.take(4)) }.take(3).joinToString("、") { "${it.first}（${it.second}）" }}",
                "发明人 ${owned.flatMap { it.inventors }.distinct().size} 人",
                "生成日期 $date",
            ),
            listOf("专利价值排行") + values.take(20).mapIndexed { i, (p, v) -> "${i + 1}. ${p.title.take(24)}　${v.total}" },
        )
    }

    /** A PDF of [pages] (A4, one text line every 24 pt), ASCII only: text in UTF-16 hex with Adobe's STSong-Light. */
    private fun pdf(type: String, target: String, at: Instant): String? {
        val pages = pages(type, target, at) ?: return null
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${6 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light " +
                "/CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R >>",
            "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] " +
                "/ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>",
        )
        pages.forEachIndexed { i, lines ->
            val text = lines.mapIndexed { n, line ->
                val hex = line.map { "%04X".format(it.code) }.joinToString("")
                "BT /F1 ${if (n == 0) 20 else 12} Tf 50 ${790 - 24 * n} Td <$hex> Tj ET"
            }.joinToString("\n")
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${7 + 2 * i} 0 R >>"
            objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString()
    }
}
