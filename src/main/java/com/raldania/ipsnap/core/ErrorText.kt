/*
 * Turns any Throwable into an ErrorKind: AuthError and ApiError are sorted by their own checks,
 * anything else by exception type in fallback, and of() only reads the oneLine of that result.
 * Each branch logs a warning before choosing, and no state is kept between calls.
 */
package com.raldania.ipsnap.core

import android.util.Log
import java.io.IOException
import java.net.SocketTimeoutException

/** 错误归类入口（纯函数，无 DI 状态）。以 [ErrorKind] 为准；[of] 仅作单行简述便捷取值。 */
object ErrorText {

    /** 错误 → 分类（含标题 + 人话说明 + 是否可重试）。
     *
     *  [AuthError] / [ApiError] 按错误码与状态分类；其余异常走 [fallback] 兜底。 */
    fun classify(error: Throwable): ErrorKind = when (error) {
        is AuthError -> {
            Log.w("ErrorText", "AuthError code=${error.errorCode} status=${error.httpStatus} msg=${error.message}")
            // Session expiry is checked before the message, so an expired session always yields
            // Unauthorized, which offers no retry.
            if (AuthErrorText.isSessionExpired(error)) {
                ErrorKind.Unauthorized
            } else {
                val auth = AuthErrorText.message(error)
                if (auth != null) ErrorKind.Auth(auth) else ErrorKind.Generic("请求失败，请稍后重试")
            }
        }

        is ApiError -> {
            Log.w("ErrorText", "ApiError code=${error.code} status=${error.httpStatus} msg=${error.message}")
            when {
                // Checks run in this order, so an error that matches several takes the first one,
                // e.g. not-entitled wins over rate-limited.
                error.isNotEntitled() -> ErrorKind.NotEntitled
                // 配额用尽：按周期给提示，不重试。
                error.isRateLimited() -> ErrorKind.RateLimited(error.quotaPeriod, error.quotaMax)
                // 容量上限按 total 周期处理。
                error.isClaimCap() -> ErrorKind.RateLimited("total", error.quotaMax)
                error.isUnauthorized() -> ErrorKind.Unauthorized
                error.isUpstream() -> ErrorKind.Upstream
                else -> {
                    // 兜底：服务端 message 含 CJK 才视作人话直接显示；否则给通用文案。
                    val serverMsg = error.message
                        ?.takeIf { it.isNotBlank() && it.any { c -> c.code > 0x4E00 } }
                    // Example: a blank message, or one like "quota exceeded" with no character
                    // above 0x4E00, gets the generic text instead.
                    ErrorKind.Generic(serverMsg ?: "请求失败，请稍后重试")
                }
            }
        }

        else -> fallback(error)
    }

    /** 错误 → 单行简述（=[classify].oneLine）。 */
    fun of(error: Throwable): String = classify(error).oneLine

    /** 非自定义异常（IOException / SocketTimeoutException 等）归类兜底，
     *  异常打日志，UI 上只显示人话。 */
    private fun fallback(error: Throwable): ErrorKind {
        Log.w("ErrorText", "未归类的异常上屏，已归一处理", error)
        // SocketTimeoutException is an IOException, so it must be tested first or timeouts would
        // show as Offline.
        return when (error) {
            is SocketTimeoutException -> ErrorKind.Timeout
            // 其余网络层 IOException → offline。
            is IOException -> ErrorKind.Offline
            else -> ErrorKind.Generic("出了点问题，请稍后重试")
        }
    }
}
