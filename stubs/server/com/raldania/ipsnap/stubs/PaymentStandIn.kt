package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Payment stand-in: membership prices (stubs/data/tier-prices.json), invite codes
 * (stubs/data/invite-codes.json), membership and single-report orders (report prices from
 * stubs/data/report-prices.json), order status and invoices.
 *
 * It never takes money. Orders are created pending and stay pending until they time out
 * ([PENDING_TTL_SECONDS] after creation, the countdown the app shows) or are cancelled; only test
 * code makes one paid, through [markPaid], which also gives the user the tier through
 * [Backend.markPaid]. No route, setting or key can do that. A pay that resends a pending order's
 * number puts that request's terms on the order.
 */
class PaymentStandIn(private val server: StubServer, private val backend: Backend) {
    companion object {
        /** A pending order is closed this long after it was created (its `expiresAt`). */
        const val PENDING_TTL_SECONDS = 15L * 60
    }

    /** One order, in the shape of the app's `Order`; [status] is the stored one, see [statusOf]. */
    class Order(
        val id: String, val userId: String, val orderNo: String, var orderType: String,
        var tierCode: String?, var billingCycle: String?, var itemCode: String?,
        var amount: Double, var finalAmount: Double, var paymentMethod: String,
        var inviteCode: String?, val createdAt: Instant,
    ) {
        @Volatile var status = "pending"
        @Volatile var paidAt: Instant? = null
        @Volatile var updatedAt: Instant = createdAt
        @Volatile var invoiced = false
        val expiresAt: Instant get() = createdAt.plusSeconds(PENDING_TTL_SECONDS)
    }

    private fun data(name: String): JsonObject = Json.parseToJsonElement(File(server.dataDir, name).readText()).jsonObject

    private val prices = data("tier-prices.json")
    private val inviteCodes = data("invite-codes.json").getValue("items").jsonArray.map { it.jsonObject }

    /** Orders placed with each invite code id, on top of the `used` count in the data file. */
    private val inviteUses = ConcurrentHashMap<String, Int>()

    /** Orders by user id, in creation order. */
    val orders = ConcurrentHashMap<String, CopyOnWriteArrayList<Order>>()

    /** Invoices by order id: the `Invoice` JSON stored by POST invoices. */
    val invoices = ConcurrentHashMap<String, JsonObject>()

    /** Marks [orderId] paid, as the payment provider's notice would; for test code only. */
    fun markPaid(orderId: String, now: Instant = Instant.now()) {
        val order = orders.values.flatten().first { it.id == orderId }
        check(statusOf(order, now) == "pending") { "order $orderId is ${statusOf(order, now)}" }
        order.status = "paid"
        order.paidAt = now
        order.updatedAt = now
        if (order.orderType == "subscription") {
            backend.markPaid(order.userId, order.tierCode!!, if (order.billingCycle == "monthly") 30 else 365)
        }
    }

    /** The status as of [now]: a pending order past its [Order.expiresAt] is cancelled. */
    fun statusOf(order: Order, now: Instant = Instant.now()): String {
        if (order.status == "pending" && !now.isBefore(order.expiresAt)) {
            order.status = "cancelled"
            order.updatedAt = order.expiresAt
        }
        return order.status
    }

    private fun price(tier: String, cycle: String, platform: String): Double? =
        prices.getValue("items").jsonArray.map { it.jsonObject }.firstOrNull {
            it.text("tierCode") == tier && it.text("billingCycle") == cycle && it.text("platform") == platform
        }?.get("price")?.jsonPrimitive?.doubleOrNull

    /** A single report's price (stubs/data/report-prices.json): the svip audience's for an SVIP user, else the standard one. */
    private fun reportPrice(kind: String, platform: String, userId: String): Double? {
        val audience = if (backend.tierOf(userId) == "svip") "svip" else "standard"
        return data("report-prices.json").getValue("items").jsonArray.map { it.jsonObject }.firstOrNull {
            it.text("reportKind") == kind && it.text("platform") == platform && it.text("audience") == audience
        }?.get("price")?.jsonPrimitive?.doubleOrNull
    }

    /** The invite code row with id or code [key], and why it can't be used on [platform] (null = usable). */
    private fun invite(key: String, platform: String): Pair<JsonObject?, String?> {
        val row = inviteCodes.firstOrNull { it.text("id") == key || it.text("code").equals(key.trim(), ignoreCase = true) }
            ?: return null to "invalid_code"
        val used = (row["used"]?.jsonPrimitive?.intOrNull ?: 0) + (inviteUses[row.text("id")] ?: 0)
        val max = row["maxUses"]?.jsonPrimitive?.intOrNull
        return row to when {
            max != null && used >= max -> "limit_exceeded_code"
            row["platforms"]?.jsonArray?.none { it.jsonPrimitive.content == platform } == true -> "not_available_on_$platform"
            else -> null
        }
    }

    /** [base] after the code's discount: a percentage value below 1 multiplies, a fixed amount is taken off (not below 0). */
    private fun discounted(base: Double, code: JsonObject): Double {
        val v = code["discountValue"]?.jsonPrimitive?.doubleOrNull ?: return base
        val off = when (code.text("discountType")) {
            "percentage" -> if (v < 1) base * v else base
            "fixed_amount" -> maxOf(0.0, base - v)
            else -> base
        }
        return BigDecimal(off).setScale(2, RoundingMode.HALF_UP).toDouble()
    }

    private fun orderJson(o: Order) = buildJsonObject {
        put("id", o.id)
        put("orderNo", o.orderNo)
        put("tierCode", o.tierCode)
        put("billingCycle", o.billingCycle)
        put("amount", o.amount)
        put("finalAmount", o.finalAmount)
        put("currency", "CNY")
        put("paymentMethod", o.paymentMethod)
        put("status", statusOf(o))
        put("inviteCode", o.inviteCode)
        put("paidAt", o.paidAt?.toString())
        put("createdAt", o.createdAt.toString())
        put("updatedAt", o.updatedAt.toString())
        put("invoiced", o.invoiced)
        put("orderType", o.orderType)
        put("itemCode", o.itemCode)
        put("expiresAt", o.expiresAt.toString())
    }

    /**
     * What the app hands to the payment SDK: Alipay's `orderString` (URL-encoded key=value pairs)
     * or WeChat's PayReq fields. The stand-in holds no merchant key, so `sign` is an unkeyed MD5
     * digest of the other fields, and no real cashier would accept either.
     */
    private fun paymentParams(o: Order): JsonElement {
        val subject = o.tierCode?.let { "IPsnap ${it.uppercase()} ${o.billingCycle}" } ?: "IPsnap report ${o.itemCode}"
        return if (o.paymentMethod == "wechatpay") {
            val fields = sortedMapOf(
                "appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to "wx${o.id.replace("-", "")}",
                "package" to "Sign=WXPay", "noncestr" to UUID.randomUUID().toString().replace("-", ""),
                "timestamp" to o.createdAt.epochSecond.toString(),
            )
            val sign = MessageDigest.getInstance("MD5").digest(fields.entries.joinToString("&").toByteArray())
                .joinToString("") { "%02X".format(it) }
            buildJsonObject { fields.forEach { (k, v) -> put(k, v) }; put("sign", sign) }
        } else {
            val biz = buildJsonObject {
                put("out_trade_no", o.orderNo)
                put("total_amount", "%.2f".format(o.finalAmount))
                put("subject", subject)
                put("timeout_express", "${PENDING_TTL_SECONDS / 60}m")
            }
            JsonPrimitive(
                listOf("app_id" to "stand-in", "method" to "alipay.trade.app.pay", "charset" to "utf-8",
                    "timestamp" to o.createdAt.toString(), "biz_content" to biz.toString())
                    .joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" },
            )
        }
    }

    init {
        server.route("GET", "/functions/v1/app-api/public/tier-prices") {
            StubServer.json(200, buildJsonObject {
                put("items", prices.getValue("items"))
                put("inviteCodeEnabled", prices.getValue("inviteCodeEnabled"))
            })
        }
        // The path's user must be the token's user on every payments route.
        backend.route("POST", "payments/([^/]+)/invite-codes/verify") { call, user ->
            if (call.groups[0] != user.id) return@route StubServer.apiError(403, "forbidden", "not your account")
            val body = call.json()
            val (row, refusal) = invite(body.text("code").orEmpty(), body.text("platform") ?: "android")
            if (row == null || refusal != null) {
                return@route StubServer.json(400, buildJsonObject { put("success", false); put("error", refusal) })
            }
            StubServer.json(200, buildJsonObject {
                put("success", true)
                put("invite_code_id", row.text("id"))
                put("tier_code", row.text("tierCode"))
                put("discount_type", row.text("discountType"))
                put("discount_value", row["discountValue"]!!)
            })
        }
        backend.route("POST", "payments/([^/]+)/orders") { call, user ->
            if (call.groups[0] != user.id) return@route StubServer.apiError(403, "forbidden", "not your account")
            val body = call.json()
            val method = body.text("payment_method")
            if (method != "alipay" && method != "wechatpay") {
                return@route StubServer.apiError(422, "validation_failed", "不支持的支付方式")
            }
            val mine = orders.getOrPut(user.id) { CopyOnWriteArrayList() }
            val orderNo = body.text("order_no")?.takeIf { it.isNotBlank() }
            // A retry resends the number of the order it made: that pending order takes this request's terms.
            val prior = mine.firstOrNull { (it.orderNo == orderNo || it.id == orderNo) && statusOf(it) == "pending" }
            val type = body.text("order_type") ?: "subscription"
            val platform = body.text("platform") ?: "default"
            val report = type == "report"
            if (!report && type != "subscription") return@route StubServer.apiError(422, "validation_failed", "不支持的订单类型")
            val tier = if (report) null else body.text("tier_code")
            val cycle = if (report) null else body.text("billing_cycle") ?: "yearly"
            val item = if (report) body.text("item_code") else null
            val base = (if (report) item?.let { reportPrice(it, platform, user.id) } else tier?.let { price(it, cycle!!, platform) })
                ?: return@route StubServer.apiError(422, "validation_failed", if (report) "该报告暂不可购买" else "该会员档位暂不可购买")
            var final = base
            var codeText: String? = null
            body.text("invite_code_id")?.let { id ->
                val (row, refusal) = invite(id, "android")
                if (row == null || refusal != null) return@route StubServer.apiError(422, "invite_code_invalid", "邀请码不可用")
                if (row.text("tierCode") == null || row.text("tierCode") == tier) final = discounted(base, row)
                codeText = row.text("code")
                if (prior?.inviteCode != codeText) inviteUses.merge(row.text("id")!!, 1, Int::plus)
            }
            val now = Instant.now()
            if (prior != null) {
                prior.orderType = type; prior.tierCode = tier; prior.billingCycle = cycle; prior.itemCode = item
                prior.amount = base; prior.finalAmount = final; prior.paymentMethod = method; prior.inviteCode = codeText
                prior.updatedAt = now
                return@route StubServer.json(200, buildJsonObject {
                    put("data", orderJson(prior))
                    put("paymentParams", paymentParams(prior))
                })
            }
            val id = UUID.randomUUID().toString()
            // A number that was used before gets a fresh one, so each order keeps its own.
            val no = orderNo?.takeIf { n -> mine.none { it.orderNo == n || it.id == n } }
                ?: ("AD" + UUID.randomUUID().toString().replace("-", "").take(30))
            val order = Order(id, user.id, no, type, tier, cycle, item, base, final, method, codeText, now)
            mine.add(order)
            StubServer.json(200, buildJsonObject {
                put("data", orderJson(order))
                put("paymentParams", paymentParams(order))
            })
        }
        backend.route("PATCH", "payments/([^/]+)/orders/([^/]+)/status") { call, user ->
            if (call.groups[0] != user.id) return@route StubServer.apiError(403, "forbidden", "not your account")
            val order = orders[user.id]?.firstOrNull { it.id == call.groups[1] }
                ?: return@route StubServer.apiError(404, "not_found", "订单不存在")
            if (call.json().text("status") != "cancelled") {
                return@route StubServer.apiError(422, "validation_failed", "只能取消订单")
            }
            if (statusOf(order) != "pending") return@route StubServer.apiError(409, "conflict", "订单已关闭或已支付，不能取消")
            order.status = "cancelled"
            order.updatedAt = Instant.now()
            StubServer.json(200, buildJsonObject { put("data", orderJson(order)) })
        }
        backend.route("GET", "orders") { _, user ->
            StubServer.json(200, buildJsonObject { put("items", JsonArray(orders[user.id].orEmpty().map { orderJson(it) })) })
        }
        backend.route("GET", "orders/([^/]+)/status") { call, user ->
            val order = orders[user.id]?.firstOrNull { it.id == call.groups[0] }
                ?: return@route StubServer.apiError(404, "not_found", "订单不存在")
            StubServer.json(200, buildJsonObject {
                put("id", order.id)
                put("status", statusOf(order))
                put("paidAt", order.paidAt?.toString())
                put("updatedAt", order.updatedAt.toString())
            })
        }
        backend.route("POST", "invoices") { call, user ->
            val body = call.json()
            val order = orders[user.id]?.firstOrNull { it.id == body.text("orderId") }
                ?: return@route StubServer.apiError(404, "not_found", "订单不存在")
            if (statusOf(order) != "paid") return@route StubServer.apiError(409, "conflict", "订单未支付，不能开票")
            if (order.invoiced) return@route StubServer.apiError(409, "conflict", "该订单已申请过发票")
            val type = body.text("invoiceType")
            val taxType = body.text("taxType") ?: "ordinary"
            when {
                type != "personal" && type != "enterprise" -> "发票抬头类型无效"
                body.text("title").isNullOrBlank() -> "请填写发票抬头"
                body.text("email").isNullOrBlank() -> "请填写电子邮箱"
                type == "enterprise" && body.text("taxNo").isNullOrBlank() -> "企业抬头需填写纳税人识别号"
                type == "personal" && taxType != "ordinary" -> "个人抬头只能开具普通发票"
                else -> null
            }?.let { return@route StubServer.apiError(422, "validation_failed", it) }
            val invoice = buildJsonObject {
                put("id", UUID.randomUUID().toString())
                put("orderId", order.id)
                put("invoiceType", type)
                put("taxType", taxType)
                put("title", body.text("title"))
                put("taxNo", body.text("taxNo"))
                put("companyPhone", body.text("companyPhone"))
                put("email", body.text("email"))
                put("status", "pending")
                put("createdAt", Instant.now().toString())
            }
            invoices[order.id] = invoice
            order.invoiced = true
            order.updatedAt = Instant.now()
            StubServer.json(201, invoice)
        }
    }
}
