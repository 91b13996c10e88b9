package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Chat stand-in for `POST app-api/chat` (the AI assistant): a plain stand-in that composes its
 * replies without an AI model. Action "send" stores the question in the user's conversation
 * (per session_id) and answers a text/event-stream of `data: {type, …}` frames — reasoning (the
 * question's terms), tool_start/tool_end around a title lookup in the [Catalog], content (a
 * Markdown reply restating the question, naming the previous one and listing up to 3 patents whose
 * titles share two-character words with it) and done. Action "clear" forgets that conversation.
 *
 * Gate `ai:chat` from the plan table: a tier without it gets 403 not_entitled; a limited tier gets
 * 429 rate_limited (details {period, max}) once [Backend.used] reaches max. Uses are counted per
 * China-time day for a daily limit.
 */
class ChatStandIn(private val server: StubServer, private val backend: Backend) {
    /** One stored turn: the user's question or the reply. */
    class Turn(val role: String, val content: String)

    /** Conversations by (user id, session_id). */
    val conversations = ConcurrentHashMap<Pair<String, String>, CopyOnWriteArrayList<Turn>>()

    /** The day each user's `ai:chat` count belongs to; a new day starts it again from 0. */
    private val countedDay = ConcurrentHashMap<String, LocalDate>()

    private val plans = Json.parseToJsonElement(File(server.dataDir, "plans.json").readText()).jsonObject

    init {
        backend.route("POST", "chat") { call, user ->
            val body = call.json()
            val key = user.id to (body.text("session_id") ?: "default")
            when (body.text("action")) {
                "clear" -> {
                    conversations.remove(key)
                    StubServer.Reply(200, "{}")
                }
                "send" -> {
                    val question = body.text("content")?.trim().orEmpty()
                    if (question.isEmpty()) return@route StubServer.apiError(400, "invalid_request", "content is required")
                    gate(user.id)?.let { return@route it }
                    val turns = conversations.getOrPut(key) { CopyOnWriteArrayList() }
                    val previous = turns.lastOrNull { it.role == "user" }?.content
                    turns += Turn("user", question)
                    val reply = reply(question, previous, related(question))
                    turns += Turn("assistant", reply)
                    StubServer.Reply(200, stream(question, reply), "text/event-stream")
                }
                else -> StubServer.apiError(400, "invalid_request", "action must be send or clear")
            }
        }
    }

    /** Counts one use of `ai:chat`, or the error reply when the user's plan refuses it. */
    private fun gate(userId: String): StubServer.Reply? {
        val plan = plans[backend.tierOf(userId)]?.jsonObject ?: JsonObject(emptyMap())
        if ("ai:chat" !in plan) return StubServer.apiError(403, "not_entitled", "AI 对话需要会员")
        val use = userId to "ai:chat"
        val limit = plan["ai:chat"] as? JsonObject
        val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        if (limit?.text("period") == "daily") countedDay.put(userId, today)?.let { if (it != today) backend.used.remove(use) }
        val max = limit?.text("max")?.toInt()
        if (max != null && (backend.used[use] ?: 0) >= max) {
            return StubServer.apiError(429, "rate_limited", "AI 对话次数已用完", buildJsonObject {
                put("period", limit?.text("period"))
                put("max", max)
            })
        }
        backend.used.merge(use, 1, Int::plus)
        return null
    }

    /** The question's terms: runs of letters or digits, split at punctuation and spaces. */
    private fun terms(question: String): List<String> =
        question.split(Regex("""[^\p{L}\p{N}]+""")).filter { it.isNotEmpty() }.distinct()

    /** Two-character words of [text], less ones most titles have. */
    private fun words(text: String): Set<String> =
        terms(text).flatMap { t -> t.windowed(2) }.filter { it !in COMMON_WORDS }.toSet()

    /** Up to 3 patents whose titles share the most words with [question]. */
    private fun related(question: String): List<Catalog.Patent> {
        val asked = words(question)
        return server.catalog.patents.map { it to (words(it.title) intersect asked).size }
            .filter { it.second > 0 }.sortedByDescending { it.second }.take(3).map { it.first }
    }

    private fun reply(question: String, previous: String?, patents: List<Catalog.Patent>): String = buildString {
        append("### 关于「").append(question).append("」\n\n")
        append("您的问题是：**").append(question).append("**\n\n")
        append("- 问题要点：").append(terms(question).joinToString("、") { "`$it`" }).append('\n')
        previous?.let { append("- 上一个问题：").append(it).append('\n') }
        if (patents.isEmpty()) {
            append("\n没有找到标题与问题用词相同的专利，可换个说法再问。")
        } else {
            append("\n**相关专利**\n\n")
            patents.forEachIndexed { i, p ->
                append(i + 1).append(". **").append(p.title).append("** `").append(p.pubNumbers.first())
                    .append("` ").append(p.owners.joinToString("、")).append('\n')
            }
        }
    }

    /** SSE body: reasoning, the title lookup as tool_start/tool_end, the reply in content frames of one line each, done. */
    private fun stream(question: String, reply: String): String {
        val frames = mutableListOf<JsonObject>()
        frames += buildJsonObject {
            put("type", "reasoning")
            put("content", "拆分问题「$question」的要点：${terms(question).joinToString("、")}")
        }
        frames += buildJsonObject {
            put("type", "tool_start")
            put("tool_name", "patent_search")
            put("display_name", "专利检索")
        }
        frames += buildJsonObject {
            put("type", "tool_end")
            put("tool_name", "patent_search")
            put("display_name", "专利检索")
            put("status", "ok")
        }
        reply.trimEnd().split('\n').forEachIndexed { i, line ->
            frames += buildJsonObject {
                put("type", "content")
                put("content", if (i == 0) line else "\n$line")
            }
        }
        frames += buildJsonObject { put("type", "done") }
        return frames.joinToString("") { "data: $it\n\n" }
    }

    private companion object {
        val COMMON_WORDS = setOf("一种", "方法", "装置", "及其", "系统", "专利", "制备", "基于", "用于", "结构")
    }
}
