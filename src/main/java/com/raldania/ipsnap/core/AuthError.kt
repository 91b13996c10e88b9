package com.raldania.ipsnap.core

/**
 * A failure reply of the sign-in server: its GoTrue-style `error_code` (or `error`), the HTTP
 * status and its `msg` / `error_description`.
 */
class AuthError(
    val errorCode: String?,
    val httpStatus: Int,
    override val message: String,
) : Exception(message)

/** 登录错误 → 人话。 */
object AuthErrorText {
    private val expired = setOf(
        "session_expired", "session_not_found", "refresh_token_not_found",
        "refresh_token_already_used", "bad_jwt", "no_authorization",
    )

    /** 会话已失效（令牌过期 / 被吊销），需重新登录。 */
    fun isSessionExpired(error: AuthError): Boolean = error.errorCode in expired

    /** 已知错误码的说明；未知的返回 null。 */
    fun message(error: AuthError): String? = when (error.errorCode) {
        "otp_expired" -> "验证码错误或已过期，请重新获取"
        "over_sms_send_rate_limit", "over_request_rate_limit" -> "操作太频繁，请稍后再试"
        "sms_send_failed" -> "短信发送失败，请稍后重试"
        "phone_exists" -> "该手机号已被其他账号使用"
        "validation_failed" -> "手机号格式不正确"
        "user_banned" -> "该账号已被停用"
        else -> null
    }
}
