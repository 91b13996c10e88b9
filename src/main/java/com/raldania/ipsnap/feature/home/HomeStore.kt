package com.raldania.ipsnap.feature.home

import com.raldania.ipsnap.generated.model.NewsBrief

import java.time.OffsetDateTime

/** 按发布日期分组。 */
fun newsGroups(briefs: List<NewsBrief>): List<NewsGroup> =
    briefs.groupBy { newsDateLabel(it.pubdate) }.map { NewsGroup(it.key, it.value) }

/** `p.pubdate` → 日期分组标签。 */
fun newsDateLabel(raw: String?): String {
    if (raw.isNullOrEmpty()) return "未知日期"
    // Text that does not parse falls through to the yyyy-MM-dd prefix check.
    val dt = runCatching { OffsetDateTime.parse(raw) }.getOrNull()
    if (dt != null) return "${dt.year}年${dt.monthValue}月${dt.dayOfMonth}日"
    if (raw.length >= 10) {
        val parts = raw.take(10).split("-")
        val m = parts.getOrNull(1)?.toIntOrNull()
        val d = parts.getOrNull(2)?.toIntOrNull()
        // Month and day lose leading zeros; the year is copied as written.
        if (parts.size == 3 && m != null && d != null) return "${parts[0]}年${m}月${d}日"
    }
    return raw
}
