package com.raldania.ipsnap.feature.chat

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Persists the AI-Chat conversation to SharedPreferences so it survives the chat page being
 * destroyed.
 *
 * Storage is a single small JSON blob, capped at [RETENTION_MS] (90 days) on read — older turns
 * are dropped when the history is loaded.
 */
@Singleton
class ChatHistoryStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences("ipsnap_chat", Context.MODE_PRIVATE)
    /**
     * Unknown keys are ignored, and Row's defaults fill in missing thought or flags, so older or
     * extra-field blobs still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Load saved messages, dropping anything older than the retention window. */
    fun load(): List<ChatMessage> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        // Corrupt or undecodable JSON yields an empty history instead of throwing; the stored blob
        // stays until the next write replaces it.
        val rows = runCatching { json.decodeFromString(ListSerializer(Row.serializer()), raw) }
            .getOrNull() ?: return emptyList()
        val cutoff = System.currentTimeMillis() - RETENTION_MS
        // Strict comparison, so a row exactly at the cutoff is dropped.
        val kept = rows.filter { it.timestamp > cutoff }
        // Rewrites only when something expired, so an unchanged load never writes.
        if (kept.size < rows.size) writeRows(kept)   // prune expired on read (best-effort)
        return kept.map {
            ChatMessage(
                id = it.id, content = it.content, thought = it.thought, isUser = it.isUser,
                timestamp = it.timestamp, isStreaming = false, errored = it.errored,
                sendFailed = it.sendFailed,
            )
        }
    }

    /** Persist the full conversation (in-flight streaming rows are dropped). */
    fun save(messages: List<ChatMessage>) {
        // Half-received replies are not stored; load() also forces isStreaming false.
        val rows = messages
            .filter { !it.isStreaming }
            .map {
                Row(
                    id = it.id, content = it.content, thought = it.thought, isUser = it.isUser,
                    timestamp = it.timestamp, errored = it.errored, sendFailed = it.sendFailed,
                )
            }
        writeRows(rows)
    }

    /** Wipe the saved conversation. */
    fun clear() {
        runCatching { prefs.edit().remove(KEY).apply() }
    }

    private fun writeRows(rows: List<Row>) {
        runCatching {
            prefs.edit().putString(KEY, json.encodeToString(ListSerializer(Row.serializer()), rows)).apply()
        }
    }

    @Serializable
    private data class Row(
        val id: String,
        val content: String,
        val thought: String = "",
        val isUser: Boolean,
        val timestamp: Long,
        val errored: Boolean = false,
        val sendFailed: Boolean = false,
    )

    private companion object {
        const val KEY = "ai_chat_history"
        /**
         * 90 * 24 * 60 * 60 * 1000 = 7,776,000,000 ms, beyond Int range, so the L keeps the
         * product in Long.
         */
        const val RETENTION_MS = 90L * 24 * 60 * 60 * 1000   // 90 days
    }
}
