package com.raldania.ipsnap.feature.enterprise

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import org.json.JSONArray

/**
 * Recent enterprise searches, newest first, persisted across launches.
 *
 * Most-recent-first, deduplicated case-insensitively with the newest occurrence
 * kept, trimmed to [MAX_ITEMS]. Stored as a JSON array string under one
 * SharedPreferences key.
 *
 * State is held in a [mutableStateOf] list so readers in composition recompose
 * when a search writes to it.
 */
internal class EnterpriseSearchHistory(context: Context) {

    private val prefs = context.getSharedPreferences("ipsnap_search", Context.MODE_PRIVATE)

    // A Compose snapshot-state holder (`mutableStateOf`), not a coroutine StateFlow.
    private val itemsState: MutableState<List<String>> = mutableStateOf(load())

    val items: List<String> get() = itemsState.value

    /** Record [raw] as the most-recent search. Blank input is ignored and re-searches are deduped. */
    fun add(raw: String) {
        val keyword = raw.trim()
        if (keyword.isEmpty()) return
        // With MAX_ITEMS 20, re-adding "Foo" to ["foo", "bar"] gives ["Foo", "bar"]; the newest
        // casing wins and the oldest entry drops past 20.
        itemsState.value = (listOf(keyword) + items.filterNot { it.equals(keyword, ignoreCase = true) }).take(MAX_ITEMS)
        // Writes the list just assigned; apply saves in the background, so the new list is in
        // memory at once.
        prefs.edit().putString(KEY, JSONArray(items).toString()).apply()
    }

    private fun load(): List<String> {
        val json = prefs.getString(KEY, null) ?: return emptyList()
        // Unparseable JSON yields an empty history instead of a crash, and empty entries are
        // dropped.
        return runCatching {
            val array = JSONArray(json)
            (0 until array.length()).mapNotNull { array.optString(it).takeIf(String::isNotEmpty) }
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val KEY = "enterprise_search_history"
        const val MAX_ITEMS = 20
    }
}
