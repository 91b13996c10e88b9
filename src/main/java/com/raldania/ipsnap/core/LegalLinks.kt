package com.raldania.ipsnap.core

/**
 * 协议 / 条款外链。
 */
object LegalLinks {
    /**
     * const val inlines each URL into callers at compile time.
     */
    const val TERMS_URL = "https://legal.example/terms"
    // 隐私政策
    const val PRIVACY_URL = "https://legal.example/privacy"
    // 订阅说明
    const val SUBSCRIPTION_URL = "https://legal.example/subscription"
}
