/*
 * Extension properties that turn raw Report fields into display text. status is mapped to
 * ReportGenStatus: "ready" and "generating" get their own value, and anything else, including an
 * unknown value, becomes FAILED. Other properties give the type label, a title with fallbacks, a
 * human-readable file size and a local creation time.
 */
@file:JvmName("ReportsViewModelKt")

package com.raldania.ipsnap.feature.reports

import com.raldania.ipsnap.generated.model.Report
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale

val Report.genStatus: ReportGenStatus
    get() = when (this.status) {
        "ready" -> ReportGenStatus.READY
        "generating" -> ReportGenStatus.GENERATING
        else -> ReportGenStatus.FAILED
    }

val ReportGenStatus.label: String
    get() = when (this) {
        ReportGenStatus.READY -> "生成成功"
        ReportGenStatus.GENERATING -> "生成中..."
        ReportGenStatus.FAILED -> "生成失败"
    }

/**
 * Pads to at least two characters, so 7 becomes "07" and 12 stays "12".
 */
private fun twoDigits(value: Int): String = value.toString().padStart(2, '0')

/** 类型中文：patent→专利报告，其余→科创报告 */
val Report.typeLabel: String get() = if (type == "patent") "专利报告" else "科创报告"

/** 显示标题：fileName 优先，再 targetId，再 "报告" */
val Report.displayTitle: String
    get() = fileName?.takeIf { it.isNotBlank() } ?: targetId?.takeIf { it.isNotBlank() } ?: "报告"

/** 文件大小：<1MB→x.xKB，否则 x.xMB，无值或非正→-- */
val Report.displayFileSize: String
    get() {
        // Example: 1536 gives "1.5KB", 1048576 fails the check below and gives "1.0MB", and null
        // or 0 gives "--".
        val sz = fileSize?.takeIf { it > 0 } ?: return "--"
        return if (sz < 1024 * 1024) {
            "%.1fKB".format(Locale.ROOT, sz / 1024.0)
        } else {
            "%.1fMB".format(Locale.ROOT, sz / 1024.0 / 1024.0)
        }
    }

/** 格式化生成时间 YYYY-MM-DD HH:mm:ss（仅显示用；解析失败回退原串） */
val Report.displayCreatedAt: String
    get() {
        // A string without an offset fails to parse, and the raw text is returned unchanged.
        val parsed = runCatching { OffsetDateTime.parse(createdAt) }.getOrNull() ?: return createdAt
        // Changes the time to the device zone, so the same report shows a different wall-clock
        // time on devices set to different zones.
        val dt = parsed.atZoneSameInstant(ZoneId.systemDefault())
        return "${dt.year}-${twoDigits(dt.monthValue)}-${twoDigits(dt.dayOfMonth)} " +
            "${twoDigits(dt.hour)}:${twoDigits(dt.minute)}:${twoDigits(dt.second)}"
    }
