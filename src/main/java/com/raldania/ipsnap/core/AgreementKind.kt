package com.raldania.ipsnap.core

/**
 * Legal agreements shown by the app, each with its page URL and display title.
 */
enum class AgreementKind(
    private val address: String,
    val title: String,
) {
    TERMS(
        "https://legal.example/terms",
        "用户协议",
    ),
    PRIVACY(
        "https://legal.example/privacy",
        "隐私政策",
    ),
    SUBSCRIPTION(
        "https://legal.example/subscription",
        "订阅协议",
    ),
    ;

    /** Read through [ServerSetting] on each use, so it follows the setting as it is now. */
    val url: String get() = ServerSetting.url(address)

    /**
     * Matching is exact and case-sensitive, so "terms" yields null, and a null raw always yields
     * null.
     */
    companion object {
        /** Looks up a kind by its enum name; null for unknown values. */
        fun of(raw: String?): AgreementKind? = entries.firstOrNull { it.name == raw }
    }
}
