package com.raldania.ipsnap.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Stand-in for the app's servers, for the tests and the app's start (the real ones can't be
 * reached here). One JDK HttpServer on the loopback address with an ephemeral port answers for
 * every host the app names: set the system property `ipsnap.server` to [url].
 *
 * Parts: [signIn] (GoTrue-style `auth/v1/`) and [backend] (`functions/v1/app-api/`). Each part
 * adds its routes (method + path regex) with [route]; data to start from is read from [dataDir]
 * (stubs/data under the project root).
 */
class StubServer(val dataDir: File = File("stubs/data")) : AutoCloseable {
    /** One request: [groups] of the route's path regex, query parameters, body text. */
    class Call(val groups: List<String>, val query: Map<String, String>, val body: String, private val exchange: HttpExchange) {
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        val bearer: String? get() = header("Authorization")?.removePrefix("Bearer ")
        fun json(): JsonObject = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrElse { JsonObject(emptyMap()) }
    }

    class Reply(val status: Int, val body: String = "", val type: String = "application/json")

    private class Route(val method: String, val path: Regex, val handle: (Call) -> Reply)

    private val routes = CopyOnWriteArrayList<Route>()
    private val threads = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { serve(it) }
        executor = threads
    }

    val url: String get() = "http://${http.address.address.hostAddress}:${http.address.port}"

    val catalog = Catalog(dataDir)
    val signIn = SignInStandIn(this)
    val backend = Backend(this)

    /** Adds a route; a later route for the same request wins, so a test can replace one. */
    fun route(method: String, path: String, handle: (Call) -> Reply) {
        routes.add(0, Route(method, Regex(path), handle))
    }

    fun start(): StubServer = apply { http.start() }

    override fun close() {
        http.stop(0)
        threads.shutdownNow()
    }

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path
            val query = exchange.requestURI.rawQuery?.split('&')?.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }.orEmpty()
            val body = exchange.requestBody.readBytes().decodeToString()
            val hit = routes.firstNotNullOfOrNull { r ->
                r.path.matchEntire(path)?.takeIf { r.method == exchange.requestMethod }?.let { r to it }
            }
            hit?.let { (r, m) -> r.handle(Call(m.groupValues.drop(1), query, body, exchange)) }
                ?: apiError(404, "not_found", "${exchange.requestMethod} $path")
        } catch (e: Exception) {
            apiError(500, "internal_error", e.toString())
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun json(status: Int, body: JsonElement) = Reply(status, body.toString())

        /** The backend's error envelope `{error:{code,message,details}}`. */
        fun apiError(status: Int, code: String, message: String, details: JsonObject? = null) = json(
            status,
            buildJsonObject {
                put("error", buildJsonObject {
                    put("code", code)
                    put("message", message)
                    details?.let { put("details", it) }
                })
            },
        )

        fun JsonObject.text(key: String): String? = runCatching { this[key]?.jsonPrimitive?.contentOrNull }.getOrNull()
    }
}
