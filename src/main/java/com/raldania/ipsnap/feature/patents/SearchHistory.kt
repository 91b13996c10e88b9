package com.raldania.ipsnap.feature.patents

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import org.json.JSONArray

/**
 * On-device recent-search history for the 专利 module. Persisted to a private SharedPreferences
 * file as a JSON string array, most-recent first, de-duplicated, capped at [MAX_ITEMS].
 */
class SearchHistory(context: Context) {
    private val prefs = context.getSharedPreferences("ipsnap_search", Context.MODE_PRIVATE)

    /** Most-recent first. The `private set` keeps writes routed through [add]/[clear]. */
    var items by mutableStateOf(load())
        private set

    fun add(query: String) {
        val q = query.trim()
        // Whitespace-only queries are ignored.
        if (q.isEmpty()) return
        // A repeated query moves to the front instead of being stored twice. For example, [b, a]
        // plus "a" gives [a, b].
        val next = (listOf(q) + items.filterNot { it == q }).take(MAX_ITEMS)
        items = next
        prefs.edit { putString(KEY, JSONArray(next).toString()) }
    }

    fun clear() {
        items = emptyList()
        prefs.edit { remove(KEY) }
    }

    private fun load(): List<String> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        // Stored JSON that fails to parse yields an empty history instead of an exception.
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { arr.optString(it).takeIf(String::isNotEmpty) }
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val KEY = "patent_search_history"
        const val MAX_ITEMS = 20
    }
}
