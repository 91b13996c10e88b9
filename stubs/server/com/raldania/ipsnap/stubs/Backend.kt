package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Backend stand-in under `/functions/v1/app-api/`. Every call is for the user of its access token
 * ([SignInStandIn.userOf]); an unknown or expired token gets 401. Permissions and limits follow
 * the user's tier in the plan table stubs/data/plans.json.
 */
class Backend(private val server: StubServer) {
    companion object {
        /** Days ahead (and back, for overdue ones) that `assets/todos` lists. */
        const val TODO_HORIZON_DAYS = 90
    }

    /** A paid order: the user's [tier] until [expiresAt]. */
    class PaidOrder(val tier: String, val expiresAt: Instant)

    /** tier → permission → its limit `{max, period}`, or null for no limit. */
    private val plans: JsonObject = file("plans.json")

    /**
     * Paid orders by user id: a user is on "free" unless one is here. Nothing served marks an
     * order paid; only test code does, through [markPaid].
     */
    private val paidOrders = ConcurrentHashMap<String, PaidOrder>()

    /** Uses counted per (user id, permission), reported as `policies[permission].rate.used`. */
    val used = ConcurrentHashMap<Pair<String, String>, Int>()

    /**
     * Claimed patent assets by user id: the `AssetClaimItem` objects (pid, patentAn, title, patentType,
     * statusCode, filedDate, estimatedMaturityDate, …) confirmed through assets/claim/confirm. Starts
     * empty; `assets/todos` is computed from it.
     */
    val claims = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    /** A notification in the shape of the app's `Notification`; [read] is set by notifications/read. */
    class Notice(
        val id: String, val type: String, val title: String, val body: String,
        val entityName: String?, val payload: JsonObject, val createdAt: Instant,
    ) {
        @Volatile var read = false
    }

    /** Notifications by user id; filled only through [notify]. */
    private val notices = ConcurrentHashMap<String, CopyOnWriteArrayList<Notice>>()

    /** News briefs (stubs/data/news.json), newest first. */
    private val news = file("news.json").getValue("items").jsonArray
        .sortedByDescending { OffsetDateTime.parse(it.jsonObject.text("pubdate")).toInstant() }

    /** Adds a notification for [userId] (report ready, watched-entity events, …); [type] is the verb. */
    fun notify(
        userId: String, type: String, title: String, body: String, entityName: String? = null,
        payload: JsonObject = JsonObject(emptyMap()), createdAt: Instant = Instant.now(),
    ): Notice = Notice(UUID.randomUUID().toString(), type, title, body, entityName, payload, createdAt)
        .also { notices.getOrPut(userId) { CopyOnWriteArrayList() }.add(it) }

    fun markPaid(userId: String, tier: String, days: Long = 365) {
        paidOrders[userId] = PaidOrder(tier, Instant.now().plusSeconds(days * 86_400))
    }

    /** Drops what this backend keeps for [userId] (account deletion). */
    fun forget(userId: String) {
        paidOrders.remove(userId)
        used.keys.removeIf { it.first == userId }
        claims.remove(userId)
        notices.remove(userId)
    }

    fun tierOf(userId: String): String =
        paidOrders[userId]?.takeIf { it.expiresAt.isAfter(Instant.now()) }?.tier ?: "free"

    /** Adds a backend route under `/functions/v1/app-api/` that needs a valid access token. */
    fun route(method: String, path: String, handle: (StubServer.Call, SignInStandIn.User) -> StubServer.Reply) =
        server.route(method, "/functions/v1/app-api/$path") { call ->
            server.signIn.userOf(call.bearer)?.let { handle(call, it) }
                ?: StubServer.apiError(401, "unauthorized", "invalid or expired token")
        }

    val notifications = NotificationsStandIn(server, this)
    val chat = ChatStandIn(server, this)
    val account = AccountStandIn(server, this)
    val payments = PaymentStandIn(server, this)
    val patents = PatentStandIn(server, this)
    val watch = WatchStandIn(server, this)
    val discovery = DiscoveryStandIn(server, this)
    val enterprise = EnterpriseStandIn(server, this)
    val reports = ReportsStandIn(server, this)

    init {
        route("GET", "me") { _, user -> StubServer.json(200, me(user)) }
        server.route("GET", "/functions/v1/app-api/public/news-briefs") { call ->
            val limit = call.query["limit"]?.toIntOrNull() ?: 50
            StubServer.json(200, buildJsonObject { put("items", JsonArray(news.take(limit.coerceAtLeast(0)))) })
        }
        server.route("GET", "/functions/v1/app-api/public/home/banners") {
            StubServer.json(200, buildJsonObject { put("items", file("banners.json").getValue("items")) })
        }
        route("GET", "assets/todos") { call, user ->
            StubServer.json(200, todos(user.id, call.query["limit"]?.toIntOrNull() ?: 20))
        }
        route("GET", "notifications") { call, user ->
            val mine = notices[user.id].orEmpty().sortedByDescending { it.createdAt }
            val from = call.query["from"]?.toIntOrNull() ?: 0
            val size = call.query["size"]?.toIntOrNull() ?: 20
            StubServer.json(200, buildJsonObject {
                putJsonArray("items") { mine.drop(from.coerceAtLeast(0)).take(size.coerceAtLeast(0)).forEach { add(noticeJson(it)) } }
                put("unreadCount", mine.count { !it.read })
            })
        }
        // Marks one notification read, or all of them when id is null or absent.
        route("POST", "notifications/read") { call, user ->
            val id = call.json().text("id")
            notices[user.id].orEmpty().filter { id == null || it.id == id }.forEach { it.read = true }
            StubServer.Reply(200, "{}")
        }
    }

    private fun file(name: String): JsonObject = Json.parseToJsonElement(File(server.dataDir, name).readText()).jsonObject

    private fun noticeJson(n: Notice) = buildJsonObject {
        put("id", n.id)
        put("type", n.type)
        put("entityName", n.entityName)
        put("title", n.title)
        put("body", n.body)
        put("payload", n.payload)
        put("read", n.read)
        put("createdAt", n.createdAt.toString())
    }

    /**
     * Asset todos of [userId] from [claims], as of today in China time. Rules of this stand-in:
     * - Todos come from in-force claims (statusCode not pending 30/22 nor lapsed 20/21) with a
     *   filedDate and a known patentType (1/4 invention, 2 utility model, 3 design); coverage counts
     *   the pending (notGranted), undated (missingAppDate) and untyped (unknownPatentType) ones.
     * - "annual_fee": due on the next filing anniversary before maturity, at the official fee of that
     *   patent year (no fee reduction). "maturity": estimatedMaturityDate, else filing date + term
     *   (20 / 10 / design 15 years, 10 if filed before 2021-06-01); once passed it is overdue.
     * - Level by days left: P0 within 30 days or overdue (down to -[TODO_HORIZON_DAYS]), P1 within
     *   the [TODO_HORIZON_DAYS]-day horizon, later ones not listed. Most urgent first; counts cover
     *   all items, [limit] cuts items only. Every date is estimated, so isEstimate is always true.
     */
    private fun todos(userId: String, limit: Int): JsonObject {
        val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        val mine = claims[userId].orEmpty()
        var notGranted = 0
        var missingAppDate = 0
        var unknownType = 0
        var computed = 0
        val items = mine.flatMap { a ->
            when (a.text("statusCode")) {
                "30", "22" -> { notGranted++; return@flatMap emptyList() }
                "20", "21" -> return@flatMap emptyList()
            }
            val filed = a.date("filedDate") ?: run { missingAppDate++; return@flatMap emptyList() }
            val type = a.text("patentType")?.takeIf { it in setOf("1", "2", "3", "4") }
                ?: run { unknownType++; return@flatMap emptyList() }
            computed++
            val invention = type == "1" || type == "4"
            val term = if (invention) 20L else if (type == "3" && !filed.isBefore(LocalDate.of(2021, 6, 1))) 15L else 10L
            val maturity = a.date("estimatedMaturityDate") ?: filed.plusYears(term)
            // Whole years to the next anniversary on or after today; its fee is for patent year years + 1.
            val years = ChronoUnit.YEARS.between(filed, today).let { if (filed.plusYears(it).isBefore(today)) it + 1 else it }
            val due = filed.plusYears(years)
            // Official annual fee (yuan) by patent year: (last year of the band, fee).
            val bands = if (invention) listOf(3 to 900, 6 to 1200, 9 to 2000, 12 to 4000, 15 to 6000, 20 to 8000)
            else listOf(3 to 600, 5 to 900, 8 to 1200, 10 to 2000, 15 to 3000)
            val fee = bands.firstOrNull { years + 1 <= it.first }?.second
            val name = "《${a.text("title") ?: a.text("patentAn").orEmpty()}》"
            listOfNotNull(
                if (due.isBefore(maturity)) todo(a, "annual_fee", due, today, "年费待缴",
                    "${name}第 ${years + 1} 年年费${fee?.let { " ¥$it" }.orEmpty()}，应缴日 $due（推算）", fee) else null,
                todo(a, "maturity", maturity, today, "专利届满", "${name}预计 $maturity 届满，届满后专利权终止", null),
            )
        }.sortedBy { it.first }.map { it.second }
        return buildJsonObject {
            put("items", JsonArray(items.take(limit.coerceAtLeast(0))))
            putJsonObject("counts") {
                put("p0", items.count { it.text("level") == "P0" })
                put("p1", items.count { it.text("level") == "P1" })
                put("overdue", items.count { (it.text("daysLeft")?.toInt() ?: 0) < 0 })
            }
            putJsonObject("coverage") {
                put("claimedTotal", mine.size)
                put("computed", computed)
                put("missingAppDate", missingAppDate)
                put("unknownPatentType", unknownType)
                put("note", "按申请日与专利类型推算年费应缴日与届满日（官费标准，未计费减）；审中、已失效专利不生成待办")
                put("notGranted", notGranted)
            }
            putJsonObject("meta") {
                put("asOf", today.toString())
                put("horizonDays", TODO_HORIZON_DAYS)
                put("p0Note", "30 天内到期或已逾期")
                put("p1Note", "31–$TODO_HORIZON_DAYS 天内到期")
                put("p0Available", true)
            }
        }
    }

    private fun JsonObject.date(key: String): LocalDate? =
        text(key)?.let { Catalog.date(it.take(10)) }

    /** One todo (days left, `AssetTodo` JSON) for claim [a], or null when [due] is outside the window. */
    private fun todo(
        a: JsonObject, basis: String, due: LocalDate, today: LocalDate, title: String, detail: String, fee: Int?,
    ): Pair<Int, JsonObject>? {
        val days = ChronoUnit.DAYS.between(today, due).toInt()
        if (days > TODO_HORIZON_DAYS || days < -TODO_HORIZON_DAYS) return null
        val left = when { days < 0 -> "已过 ${-days} 天"; days == 0 -> "今天到期"; else -> "剩 $days 天" }
        return days to buildJsonObject {
            put("id", "$basis:${a.text("pid")}:$due")
            put("level", if (days <= 30) "P0" else "P1")
            put("title", title)
            put("detail", "$detail，$left")
            put("daysLeft", days)
            // The app labels dueDate 应缴日, so only fee todos carry it.
            put("dueDate", if (basis == "annual_fee") due.toString() else null)
            put("occurredAt", null as String?)
            put("isEstimate", true)
            put("basis", basis)
            put("pid", a.text("pid"))
            put("patentAn", a.text("patentAn"))
            put("patentTitle", a.text("title"))
            put("route", "assetPool")
            put("amountYuan", fee?.toDouble())
        }
    }

    private fun me(user: SignInStandIn.User): JsonObject {
        val tier = tierOf(user.id)
        val plan = plans.getValue(tier).jsonObject
        return buildJsonObject {
            put("userId", user.id)
            put("phone", user.phone)
            put("tier", tier)
            put("expiresAt", paidOrders[user.id]?.takeIf { tier != "free" }?.expiresAt?.toString())
            putJsonArray("roles") {}
            putJsonArray("permissions") { plan.keys.forEach { add(it) } }
            putJsonObject("policies") {
                plan.forEach { (permission, limit) ->
                    if (limit is JsonObject) putJsonObject(permission) {
                        putJsonObject("rate") {
                            put("used", used[user.id to permission] ?: 0)
                            put("max", limit.getValue("max"))
                            put("period", limit.getValue("period"))
                        }
                    }
                }
            }
            put("isAnonymous", user.anonymous)
        }
    }
}
