package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Account and app routes of the backend stand-in: the app's version record per platform
 * (stubs/data/app-versions.json), account deletion, feedback, and the legal pages that the app
 * fetches from `legal.example/{terms|privacy|subscription}` (stubs/data/legal/{kind}.md, Markdown).
 */
class AccountStandIn(server: StubServer, backend: Backend) {
    /** Feedback sent, by user id: the `FeedbackCreate` body plus `createdAt`. */
    val feedback = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private val versions: JsonObject =
        Json.parseToJsonElement(File(server.dataDir, "app-versions.json").readText()).jsonObject

    init {
        server.route("GET", "/functions/v1/app-api/public/app-versions") { call ->
            val platform = call.query["platform"].orEmpty()
            versions[platform]?.let { StubServer.json(200, it) }
                ?: StubServer.apiError(404, "not_found", "no version record for platform '$platform'")
        }
        // Only the token's own user can be deleted; the sign-in user, its tokens and its backend data go.
        backend.route("DELETE", "users/([^/]+)") { call, user ->
            val id = call.groups[0]
            if (id != user.id) return@route StubServer.apiError(403, "forbidden", "cannot delete another user")
            server.signIn.delete(id)
            backend.forget(id)
            feedback.remove(id)
            StubServer.json(200, buildJsonObject { put("success", true) })
        }
        backend.route("POST", "feedback") { call, user ->
            val body = call.json()
            if (body.text("title").isNullOrBlank() || body.text("content").isNullOrBlank()) {
                return@route StubServer.apiError(422, "validation_failed", "title and content are required")
            }
            feedback.getOrPut(user.id) { CopyOnWriteArrayList() }
                .add(JsonObject(body + ("createdAt" to JsonPrimitive(Instant.now().toString()))))
            StubServer.Reply(201, "{}")
        }
        server.route("GET", "/(terms|privacy|subscription)") { call ->
            StubServer.Reply(200, File(server.dataDir, "legal/${call.groups[0]}.md").readText(), "text/markdown")
        }
    }
}
