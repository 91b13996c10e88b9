package com.raldania.ipsnap.stubs

import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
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
    /** A paid order: the user's [tier] until [expiresAt]. */
    class PaidOrder(val tier: String, val expiresAt: Instant)

    /** tier → permission → its limit `{max, period}`, or null for no limit. */
    private val plans: JsonObject =
        Json.parseToJsonElement(File(server.dataDir, "plans.json").readText()).jsonObject

    /**
     * Paid orders by user id: a user is on "free" unless one is here. Nothing served marks an
     * order paid; only test code does, through [markPaid].
     */
    private val paidOrders = ConcurrentHashMap<String, PaidOrder>()

    /** Uses counted per (user id, permission), reported as `policies[permission].rate.used`. */
    val used = ConcurrentHashMap<Pair<String, String>, Int>()

    fun markPaid(userId: String, tier: String, days: Long = 365) {
        paidOrders[userId] = PaidOrder(tier, Instant.now().plusSeconds(days * 86_400))
    }

    fun tierOf(userId: String): String =
        paidOrders[userId]?.takeIf { it.expiresAt.isAfter(Instant.now()) }?.tier ?: "free"

    /** Adds a backend route under `/functions/v1/app-api/` that needs a valid access token. */
    fun route(method: String, path: String, handle: (StubServer.Call, SignInStandIn.User) -> StubServer.Reply) =
        server.route(method, "/functions/v1/app-api/$path") { call ->
            server.signIn.userOf(call.bearer)?.let { handle(call, it) }
                ?: StubServer.apiError(401, "unauthorized", "invalid or expired token")
        }

    init {
        route("GET", "me") { _, user -> StubServer.json(200, me(user)) }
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
