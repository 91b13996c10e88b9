/*
 * Pairs each appearance option with a string key and a display title.
 */
package com.raldania.ipsnap.feature.profile

/** 外观设置项：浅色、深色、跟随系统。 */
enum class AppearanceMode(val key: String, val title: String) {
    LIGHT("light", "浅色"),
    DARK("dark", "深色"),
    SYSTEM("system", "跟随系统"),
}
