package com.raldania.ipsnap.core

// 错误分类（密封类）——给出「标题 + 人话说明 + 是否值得重试」。
// rate_limited 的标题/说明随周期与容量上限变化。

/** 错误的分类：[title] 标题，[hint] 说明，[isRetryable] 是否可重试；
 *  [oneLine] 为单行简述，默认同 [hint]，部分档位单独覆盖。 */
sealed class ErrorKind(
    val title: String,
    val hint: String,
    val isRetryable: Boolean,
    oneLineOverride: String? = null,
) {
    /** 单行简述：默认同 [hint]。 */
    val oneLine: String = oneLineOverride ?: hint
    /** 未知 / 服务端错误：带服务端人话或通用兜底文案。 */
    data class Generic(val text: String) : ErrorKind("出错了", text, true)
    /** 网络不通 / 无连接。 */
    data object Offline : ErrorKind("网络未连接", "请检查网络连接后重试", true,
        oneLineOverride = "网络连接失败，请检查网络后重试")
    /** 凭证被拒（AuthError）。 */
    data class Auth(val text: String) : ErrorKind("无法登录", text, true)
    /** session 失效——不出「重试」。 */
    data object Unauthorized : ErrorKind("登录已失效", "请重新登录后继续", false,
        oneLineOverride = "登录已失效，请重新登录")
    /** 配额用尽 / 容量上限，按周期与上限给出标题和说明。 */
    data class RateLimited(
        val period: String?,
        val max: Int?,
    ) : ErrorKind(
        title = rateLimitedTitle(period, max),
        hint = rateLimitedHint(period, max),
        isRetryable = false,
    )
    /** 功能需会员。 */
    data object NotEntitled : ErrorKind("需要会员", "升级会员后即可使用该功能", false,
        oneLineOverride = "该功能需升级会员")
    /** 网关 / 服务异常。 */
    data object Upstream : ErrorKind("服务繁忙", "请稍后重试", true,
        oneLineOverride = "服务繁忙，请稍后重试")
    /** 请求超时。 */
    data object Timeout : ErrorKind("连接超时", "网络较慢，请稍后重试", true)
}
