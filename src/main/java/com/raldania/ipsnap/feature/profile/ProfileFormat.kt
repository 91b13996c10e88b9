/*
 * Formats profile fields for display: tier codes become labels, phone numbers are masked, and
 * expiry timestamps become day counts relative to a given date. expiryText relies on
 * parseExpiryDate, which tries three formats in turn and yields null when none parse.
 */
package com.raldania.ipsnap.feature.profile

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** 会员档位的中文标签。未知档位直接展示原值。 */
fun tierLabel(tier: String?): String = when (tier) {
    "free" -> "免费"
    "basic" -> "基础版"
    "pro" -> "专业版"
    "ultra" -> "旗舰版"
    "vip" -> "VIP"
    "svip" -> "SVIP"
    null -> "-"
    else -> tier
}

/**
 * 手机号脱敏展示（去掉 +86 前缀，保留前 3 位与后 4 位）；为空时提示未绑定。
 */
fun maskPhone(raw: String?): String {
    // Null and empty input both give the unbound hint, but a blank string passes through.
    val trimmed = raw?.takeIf { it.isNotEmpty() } ?: return "未绑定手机号"
    val core = if (trimmed.startsWith("+86")) trimmed.drop(3) else trimmed
    val digits = core.filter { it.isDigit() }
    return when {
        // For example, "+86 138-0013-8000" yields the digits 13800138000 and is shown as
        // 138****8000.
        digits.length == 11 -> "${digits.take(3)}****${digits.takeLast(4)}"
        core.length >= 7 -> "${core.take(3)}****${core.takeLast(4)}"
        else -> core
    }
}

/**
 * 把会员到期时间格式化为剩余天数：「N天后到期 / 已到期 / 今日到期」。
 * [today] 默认取系统时区当日。
 */
fun expiryText(
    iso: String?,
    zone: ZoneId = ZoneId.systemDefault(),
    today: LocalDate = LocalDate.now(zone),
): String? {
    val expiry = parseExpiryDate(iso, zone) ?: return null
    val days = ChronoUnit.DAYS.between(today, expiry)
    return when {
        days < 0 -> "已到期"
        days == 0L -> "今日到期"
        else -> "${days}天后到期"
    }
}

/** 解析到期时间：完整 ISO-8601 Instant 优先，其次带偏移的日期时间，再兜底取前 10 位 yyyy-MM-dd。 */
private fun parseExpiryDate(iso: String?, zone: ZoneId): LocalDate? {
    if (iso.isNullOrBlank()) return null
    // An instant is converted into the given zone, so its local date can differ from its UTC date.
    runCatching { Instant.parse(iso) }.getOrNull()?.let { return it.atZone(zone).toLocalDate() }
    runCatching { OffsetDateTime.parse(iso) }.getOrNull()?.let { return it.atZoneSameInstant(zone).toLocalDate() }
    return runCatching { LocalDate.parse(iso.take(10)) }.getOrNull()
}
