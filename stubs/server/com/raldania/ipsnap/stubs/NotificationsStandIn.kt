package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.core.IntelVerbCatalog
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Notification routes of the backend stand-in besides the list itself (in [Backend]):
 * - `me/preferences`: per user and verb, the `push` and `inbox` switches of the app's
 *   `NotificationPrefItem`. Every verb of the app's IntelVerbCatalog starts with both on; a PATCH
 *   changes only the switches it names.
 * - `public/enterprise-assets-ranking`: the organisations of the [Catalog] by the patents they own
 *   (current owners), most first, ties by name; organisations owning none are left out.
 */
class NotificationsStandIn(server: StubServer, backend: Backend) {
    /** One verb's switches. */
    class Pref(@Volatile var push: Boolean = true, @Volatile var inbox: Boolean = true)

    /** verb → switches, by user id; filled with the defaults on first use. */
    private val prefs = ConcurrentHashMap<String, Map<String, Pref>>()

    fun prefsOf(userId: String): Map<String, Pref> =
        prefs.getOrPut(userId) { IntelVerbCatalog.specs.keys.associateWith { Pref() } }

    /** When this ranking was computed (the data set is read once, at start). */
    private val rankedAt = Instant.now().toString()

    init {
        server.route("GET", "/functions/v1/app-api/public/enterprise-assets-ranking") { call ->
            val ranked = server.catalog.orgs
                .map { org -> org to server.catalog.patents.count { p -> p.owners.any { Catalog.norm(it) == Catalog.norm(org.name) } } }
                .filter { it.second > 0 }
                .sortedWith(compareByDescending<Pair<Catalog.Party, Int>> { it.second }.thenBy { it.first.name })
            val offset = (call.query["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
            val limit = (call.query["limit"]?.toIntOrNull() ?: 50).coerceAtLeast(0)
            StubServer.json(200, buildJsonObject {
                putJsonArray("items") {
                    ranked.drop(offset).take(limit).forEach { (org, owned) ->
                        addJsonObject {
                            put("id", org.id)
                            put("orgName", org.name)
                            put("totalAssets", owned)
                            put("orgType", org.type)
                            put("createdAt", rankedAt)
                        }
                    }
                }
                put("total", ranked.size)
            })
        }
        backend.route("GET", "me/preferences") { _, user -> StubServer.json(200, json(prefsOf(user.id))) }
        // Body {notifications:{verb:{push?, inbox?}}}; an unknown verb is refused and nothing is changed.
        backend.route("PATCH", "me/preferences") { call, user ->
            val mine = prefsOf(user.id)
            val patch = runCatching { call.json().getValue("notifications").jsonObject }.getOrNull()
                ?: return@route StubServer.apiError(400, "invalid_request", "notifications is required")
            patch.keys.firstOrNull { it !in mine }?.let {
                return@route StubServer.apiError(400, "invalid_request", "unknown verb $it")
            }
            patch.forEach { (verb, item) ->
                val switches = item as? JsonObject ?: return@forEach
                switches["push"]?.jsonPrimitive?.booleanOrNull?.let { mine.getValue(verb).push = it }
                switches["inbox"]?.jsonPrimitive?.booleanOrNull?.let { mine.getValue(verb).inbox = it }
            }
            StubServer.json(200, json(mine))
        }
    }

    private fun json(mine: Map<String, Pref>) = buildJsonObject {
        putJsonObject("notifications") {
            mine.forEach { (verb, p) ->
                putJsonObject(verb) {
                    put("push", p.push)
                    put("inbox", p.inbox)
                }
            }
        }
    }
}
