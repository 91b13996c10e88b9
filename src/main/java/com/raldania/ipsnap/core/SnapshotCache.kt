/*
 * Keeps the latest MeResponse as JSON in private preferences: save encodes and writes it, load
 * reads and decodes it, and clear removes it, all under one key.
 */
package com.raldania.ipsnap.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.raldania.ipsnap.generated.model.MeResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Persists the last received `MeResponse` authorization snapshot in SharedPreferences.
 */
class SnapshotCache(context: Context) {
    private val prefs =
        context.getSharedPreferences("ipsnap_authz", Context.MODE_PRIVATE)
    /**
     * Lets stored JSON with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun load(): MeResponse? =
        prefs.getString(KEY, null)?.let {
            // Unparseable or mismatched JSON gives null instead of throwing.
            runCatching { json.decodeFromString<MeResponse>(it) }.getOrNull()
        }

    fun save(snap: MeResponse) {
        // If encoding fails, nothing is written and the prior snapshot stays.
        runCatching { json.encodeToString(snap) }
            .getOrNull()
            ?.let { prefs.edit { putString(KEY, it) } }
    }

    fun clear() = prefs.edit { remove(KEY) }

    companion object {
        private const val KEY = "session.authzSnapshot.v1"
    }
}
