package com.raldania.ipsnap.feature.watch

import com.raldania.ipsnap.generated.model.Favorite
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 我的资产快捷筛选。基于 Favorite.statusCode / estimatedMaturityDate 在客户端计算。
 *
 *   - EXPIRING / EXPIRED：用 estimatedMaturityDate 与今日差值（缺该字段或无法解析时返回 null，
 *     按"无法判断"处理——不命中）；
 *   - ACTIVE / LAPSED / PENDING：用 statusCode 经 groupKeyOf 映射后的分组键比对。
 *
 * 不依赖 VM 状态；纯函数逻辑由 [matches] 完成。
 */
enum class AssetQuickFilter(val title: String) {
    EXPIRING("临期"),
    EXPIRED("已逾期"),
    ACTIVE("有效"),
    LAPSED("失效"),
    PENDING("在审");

    /** 该 filter 对应的内部 status 分组键（ACTIVE/LAPSED/PENDING 用得到，EXPIRING/EXPIRED 返回 null）。 */
    val statusGroupKey: String?
        get() = when (this) {
            ACTIVE -> "active"
            LAPSED -> "lapsed"
            PENDING -> "pending"
            else -> null
        }

    /**
     * @param today 调用方在当前时区算出的"今天"；EXPIRING 判定按本地日历日差值计算（0-90 天命中）。
     * @param groupKeyOf  statusCode → 内部分组键的映射。
     */
    fun matches(patent: Favorite, today: LocalDate, groupKeyOf: (String?) -> String?): Boolean = when (this) {
        EXPIRING, EXPIRED -> {
            val days = daysUntilMaturity(patent, today)
            when {
                days == null -> false
                // A maturity of today is day 0, so it counts as expiring and never as overdue; the
                // two never match together.
                this == EXPIRED -> days < 0
                else -> days in 0..EXPIRING_WINDOW_DAYS
            }
        }
        // Null or unknown statusCode still goes through groupKeyOf; it matches only if the mapped
        // key equals this filter's key.
        ACTIVE, LAPSED, PENDING -> groupKeyOf(patent.statusCode) == statusGroupKey
    }

    companion object {
        const val EXPIRING_WINDOW_DAYS = 90L

        fun daysUntilMaturity(patent: Favorite, today: LocalDate): Long? {
            val maturity = parseCompactDate(patent.estimatedMaturityDate) ?: return null
            // Negative when maturity has passed; maturity yesterday gives -1.
            return ChronoUnit.DAYS.between(today, maturity)
        }

        /** 解析紧凑日期 `YYYYMMDD` → [LocalDate]。任何非法输入返回 null。 */
        fun parseCompactDate(raw: String?): LocalDate? {
            val s = raw?.trim() ?: return null
            if (s.length != 8 || !s.all { it.isDigit() }) return null
            // Eight digits can still form an impossible date, such as month 13; that throws here
            // and yields null.
            return runCatching {
                LocalDate.of(
                    s.substring(0, 4).toInt(),
                    s.substring(4, 6).toInt(),
                    s.substring(6, 8).toInt(),
                )
            }.getOrNull()
        }
    }
}
