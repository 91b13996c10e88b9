package com.raldania.ipsnap.core

/**
 * 协议 / 条款外链。
 */
object LegalLinks {
    /**
     * Each URL goes through [ServerSetting], so it follows the server setting.
     */
    val TERMS_URL = ServerSetting.url("https://legal.example/terms")
    // 隐私政策
    val PRIVACY_URL = ServerSetting.url("https://legal.example/privacy")
    // 订阅说明
    val SUBSCRIPTION_URL = ServerSetting.url("https://legal.example/subscription")
}
