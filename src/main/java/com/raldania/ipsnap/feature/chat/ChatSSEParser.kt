package com.raldania.ipsnap.feature.chat

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Feeds server-sent-event lines and emits each complete event's payload,
 * normalized into [ChatSSEEvent] (content / tool_start / tool_end /
 * reasoning / error / done).
 *
 * - multi-line `data:` payloads are joined with `\n` and flushed after a blank line
 * - a new `data:` line first flushes the buffer if the buffer already parses
 *   as a complete JSON object
 * - payloads that are not JSON objects are dropped
 * - tool labels fall back from display_name to tool_name; an "error" frame
 *   without a message gets a default message; unknown types are ignored
 */
internal class ChatSSEParser {

    private val json = Json { ignoreUnknownKeys = true }
    private val dataLines = mutableListOf<String>()

    fun push(line: String): ChatSSEEvent? {
        // A blank line ends the event; flush returns null when nothing is buffered.
        if (line.isEmpty()) return flush()
        if (line.startsWith(":")) return null // SSE comment
        if (line.startsWith("data:")) {
            // Only spaces after "data:" are stripped; lines with any other field name fall through
            // and are ignored.
            val payload = line.drop(5).dropWhile { it == ' ' }
            // Flush before appending only if the accumulated buffer already
            // parses on its own, so multi-line JSON still joins.
            val complete = if (dataLines.isNotEmpty()) flushIfComplete() else null
            dataLines.add(payload)
            return complete
        }
        return null
    }

    /**
     * Call at end of stream so a final event not followed by a blank line is still emitted.
     */
    fun finish(): ChatSSEEvent? = flush()

    /** Emits the buffered event if it already forms a complete JSON object;
     * otherwise keeps buffering (returns null without consuming). */
    private fun flushIfComplete(): ChatSSEEvent? {
        val data = dataLines.joinToString("\n")
        runCatching {
            json.parseToJsonElement(data) as? JsonObject
        }.getOrNull() ?: return null
        return flush()
    }

    private fun flush(): ChatSSEEvent? {
        if (dataLines.isEmpty()) return null
        val data = dataLines.joinToString("\n")
        // Cleared before parsing, so an unparseable payload is discarded and never retried.
        dataLines.clear()
        // The [DONE] sentinel yields no event; only a frame of type "done" produces Done.
        if (data == "[DONE]") return null
        val obj = runCatching {
            json.parseToJsonElement(data) as? JsonObject
        }.getOrNull() ?: return null // plain text or a non-object JSON value: drop
        return obj.normalize()
    }

    /**
     * Non-primitive values and empty strings both read as null.
     */
    private fun JsonObject.stringField(key: String): String? =
        runCatching { this[key]?.jsonPrimitive?.contentOrNull }
            .getOrNull()
            ?.ifEmpty { null }

    private fun JsonObject.normalize(): ChatSSEEvent? {
        // A missing type becomes "" and returns null; content or reasoning frames with empty
        // content also yield null.
        return when (stringField("type").orEmpty()) {
            "content" -> stringField("content")?.let { ChatSSEEvent.Content(it) }
            "reasoning" -> stringField("content")?.let { ChatSSEEvent.Reasoning(it) }
            "tool_start" -> ChatSSEEvent.ToolStart(toolLabel())
            "tool_end" -> ChatSSEEvent.ToolEnd(toolLabel(), stringField("status") == "error")
            "done" -> ChatSSEEvent.Done
            "error" -> ChatSSEEvent.Error(stringField("message") ?: "AI stream error")
            else -> null
        }
    }

    // Prefers display_name, then tool_name.
    private fun JsonObject.toolLabel(): String =
        stringField("display_name") ?: stringField("tool_name") ?: "工具"
}
