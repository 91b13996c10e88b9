@file:JvmName("ErrorTextKt")

package com.raldania.ipsnap.core

// rate_limited 的标题/说明（据周期 + 容量上限）。

/** 标题随周期 / 容量：`total` 上限=0 → 需要会员；`total` → 位置用完；其它 → 次数用完。 */
internal fun rateLimitedTitle(period: String?, max: Int?): String =
    if (period == "total" && max == 0) "需要会员"
    else if (period == "total") "位置已用完"
    else "次数已用完"

/** 说明随周期 / 容量：`total`=0 → 升级会员后即可用；`total` → 移除一个或升级会员；
 *  `hourly`/`daily` → 明日再来/升级会员；`monthly`/`yearly` → 下期恢复/升级会员；
 *  其它（含 null）→ 升级会员提升额度。 */
internal fun rateLimitedHint(period: String?, max: Int?): String = when (period) {
    "total" ->
        if (max == 0) "升级会员后即可使用该功能"
        else "移除一个不再需要的，或升级会员增加位置"
    "hourly", "daily" -> "明日再来，或升级会员提升额度"
    "monthly", "yearly" -> "下个周期恢复，或升级会员提升额度"
    else -> "升级会员可提升额度"
}
