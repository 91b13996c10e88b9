/*
 * Reads and writes local preferences in one private SharedPreferences file: appearance mode, the
 * haptics switch, and a recent-search list per report kind. Each getter reads the store directly
 * and falls back to a default. Each setter writes through the KTX edit block, which applies the
 * change asynchronously.
 */
package com.raldania.ipsnap.core

import android.content.Context
import androidx.core.content.edit
import kotlinx.serialization.json.Json

/**
 * 本地偏好（SharedPreferences `ipsnap_prefs`）：外观、触感反馈、各报告类型的「最近搜索」。
 */
class AppPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("ipsnap_prefs", Context.MODE_PRIVATE)

    /** "light" / "dark"；其余（默认 "system"）跟随系统。 */
    var appearance: String
        get() = prefs.getString("appearance", null) ?: "system"
        set(value) = prefs.edit { putString("appearance", value) }

    /**
     * Defaults to on when never written.
     */
    var hapticsEnabled: Boolean
        get() = prefs.getBoolean("haptics_enabled", true)
        set(value) = prefs.edit { putBoolean("haptics_enabled", value) }

    /** 最近搜索，新的在前；存为 JSON 字符串数组，读不出时为空。 */
    fun reportRecents(kindCode: String): List<String> =
        prefs.getString("report_recents.$kindCode", null)
            ?.let { runCatching { Json.decodeFromString<List<String>>(it) }.getOrNull() }
            .orEmpty()

    /**
     * Replaces the whole stored list for the kind, so ordering and length are whatever the caller
     * passes in.
     */
    fun setReportRecents(kindCode: String, list: List<String>) =
        prefs.edit { putString("report_recents.$kindCode", Json.encodeToString(list)) }
}
