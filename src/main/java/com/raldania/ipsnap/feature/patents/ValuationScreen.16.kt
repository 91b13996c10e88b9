package com.raldania.ipsnap.feature.patents

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import com.raldania.ipsnap.generated.model.ValuationIndicators
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

// ---------------- 画布标签 ----------------

private fun DrawScope.drawAxisLabel(
    measurer: TextMeasurer,
    label: String,
    value: String?,
    labelStyle: TextStyle,
    valueStyle: TextStyle,
    center: Offset,
) {
    val lr = measurer.measure(label, labelStyle, maxLines = 1)
    val vr = value?.let { measurer.measure(it, valueStyle, maxLines = 1) }
    val totalH = lr.size.height + (vr?.size?.height ?: 0)
    val maxW = maxOf(lr.size.width, vr?.size?.width ?: 0)
    // coerceAtLeast(0f) keeps the upper bound from dropping below zero when the text is wider or
    // taller than the canvas, since coerceIn throws if max < min. In that case the block is pinned
    // to the top-left edge.
    val left = (center.x - maxW / 2f).coerceIn(0f, (size.width - maxW).coerceAtLeast(0f))
    val top = (center.y - totalH / 2f).coerceIn(0f, (size.height - totalH).coerceAtLeast(0f))
    // Both lines are centred within the wider of the two widths, with the value line stacked
    // directly below the label.
    drawText(lr, topLeft = Offset(left + (maxW - lr.size.width) / 2f, top))
    if (vr != null) {
        drawText(vr, topLeft = Offset(left + (maxW - vr.size.width) / 2f, top + lr.size.height))
    }
}

// ---------------- 剪贴板 ----------------

private fun copyToClipboard(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    cm.setPrimaryClip(ClipData.newPlainText("申请号", text))
}

/** Android 13 以下需自行弹出复制提示 */
private fun needsCopyToast(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU

// ---------------- 数值格式化 ----------------

private fun cnt(v: Double?): String = v?.roundToInt()?.toString() ?: "--"
/**
 * Locale.ROOT keeps '.' as the decimal separator whatever the device locale is.
 */
private fun f1(v: Double?): String = v?.let { "%.1f".format(Locale.ROOT, it) } ?: "--"

private fun trimmedDecimal(v: Double): String {
    val l = v.toLong()
    // Whole values drop the decimal, e.g. 3.0 → "3", while 2.25 → "2.3".
    return if (v == l.toDouble()) "$l" else "%.1f".format(Locale.ROOT, v)
}

private fun wanText(yuan: Double): String? {
    if (yuan <= 0) return null
    // Converts yuan to 万 with grouping, e.g. 123456789 → "12,345.7". Zero or negative amounts give
    // null instead of "0.0".
    val df = DecimalFormat("#,##0.0", DecimalFormatSymbols(Locale.CHINA))
    return df.format(yuan / 10000.0)
}

/**
 * sim is a fraction, e.g. 0.1234 → "12.3%".
 */
private fun simPercentText(sim: Double): String = "%.1f%%".format(Locale.ROOT, sim * 100)

private fun matchedAspectsLabel(aspects: List<Double>): String {
    if (aspects.isEmpty()) return "--"
    return aspects.map {
        // Codes are rounded, so 1.0 and 2.0 match; any other number falls to 技术手段. A NaN entry
        // throws here.
        when (it.roundToInt()) {
            1 -> "技术问题"; 2 -> "技术效果"; else -> "技术手段"
        }
    }.joinToString("、")
}

// ---------------- 下钻项 ----------------

/** 关键维度解读清单：标签 + 格式化后的值 */
private fun dimensionItems(info: ValuationIndicators, dim: ValuationDim): List<Pair<String, String>> = when (dim) {
    ValuationDim.TECHNICAL -> listOf(
        "独立权利要求数量" to cnt(info.independentClaimCount),
        "主权项标点数" to cnt(info.mainClaimPunctuationCount),
        "主权项标字数" to cnt(info.mainClaimWordCount),
        "剩余有效时间（天）" to cnt(info.remainingValidDays),
        "同族专利数" to cnt(info.familySize),
        "引证专利数" to cnt(info.backwardCitationCount),
        "被引证次数" to cnt(info.forwardCitationCount),
        "申请人类型" to applicantTypeDisplay(info.applicantType),
        "发明人总数" to cnt(info.inventorCount),
        "涉及领域（个）" to cnt(info.ipcClassCount),
        "技术领域热度" to f1(info.fieldHeat.technology),
        "提前公开" to earlyPublicationDisplay(info.earlyPublication),
    )
    ValuationDim.ECONOMIC -> listOf(
        "独立权利要求类型" to independentClaimTypeDisplay(info.independentClaimType),
        "从属权利要求项" to cnt(info.dependentClaimCount),
        "专利类型" to patentTypeDisplay(info.patentType),
        "说明书页数" to cnt(info.pageCount),
        "说明书附图数量" to cnt(info.figureCount),
        "无效请求" to cnt(info.invalidationCount),
    )
    ValuationDim.LEGAL -> listOf(
        "转让领域热度" to f1(info.fieldHeat.assignment),
        "转让次数" to cnt(info.assignmentCount),
        "许可领域热度" to f1(info.fieldHeat.license),
        "许可次数" to cnt(info.licenseCount),
        "质押领域热度" to f1(info.fieldHeat.pledge),
        "质押次数" to cnt(info.pledgeCount),
        "复审领域热度" to f1(info.fieldHeat.reexamination),
        "复审次数" to cnt(info.reexaminationCount),
        "获奖领域热度" to f1(info.fieldHeat.award),
        "获奖次数" to cnt(info.awardCount),
        "海关备案领域热度" to f1(info.fieldHeat.customsRecordation),
        "海关备案数" to cnt(info.customsRecordationCount),
    )
    ValuationDim.OTHER -> emptyList()
}

// 申请人类型码表映射，未知码原样保留
private fun applicantTypeDisplay(raw: String?): String {
    if (raw.isNullOrEmpty() || raw == "--") return "--"
    // IME and Enterprises both map to 企业, and distinct runs after mapping, so "IME;Enterprises"
    // shows 企业 once.
    val map = mapOf(
        "IME" to "企业", "UC" to "院校", "SRI" to "科研院所",
        "PE" to "个人", "OT" to "其它", "Enterprises" to "企业",
    )
    // split 多类型去重
    val parts = raw.split(';', '；').map { it.trim() }.filter { it.isNotEmpty() }
        .map { map[it] ?: it }.distinct()
    // Reached when raw holds only separators or blanks, e.g. "; ；".
    if (parts.isEmpty()) return "--"
    return parts.joinToString("; ")
}

// 独立权利要求类型：小写映射
private fun independentClaimTypeDisplay(raw: String?): String {
    if (raw == null) return "--"
    return when (raw.lowercase()) {
        "product-method" -> "方法+产品"
        "method" -> "方法"
        "product" -> "产品"
        else -> raw
    }
}

// 提前公开：以 Y 开头 → 是，其它 → 否
private fun earlyPublicationDisplay(raw: String?): String {
    if (raw == null) return "--"
    // "y", "Yes" and similar give 是; anything else, including an empty string, gives 否.
    return if (raw.uppercase().startsWith("Y")) "是" else "否"
}

// 专利类型：按大写码映射，未知码原样返回
private fun patentTypeDisplay(raw: String?): String {
    if (raw == null) return "--"
    val u = raw.uppercase()
    return when (u) {
        // FMSQ = 授权、FMZL = 公开
        "FMSQ" -> "授权"
        "FMZL" -> "公开"
        "SYXX" -> "新型"
        "WGZL", "*WGZL" -> "外观"
        else -> raw
    }
}

// ---------------- 样式工具 ----------------

/** 评分→档位：
 *  A+ A A-; | B+ B B-; | C+ C C-; | D+ D D-
 */
private fun gradeOf(score: Double): String = when {
    // Bands are 7 points wide and inclusive at the lower bound, e.g. 79 → "A-" and 78.9 → "B+".
    score >= 93 -> "A+"
    score >= 86 -> "A"
    score >= 79 -> "A-"
    score >= 72 -> "B+"
    score >= 65 -> "B"
    score >= 58 -> "B-"
    score >= 51 -> "C+"
    score >= 44 -> "C"
    score >= 37 -> "C-"
    score >= 30 -> "D+"
    score >= 23 -> "D"
    else -> "D-"
}

/**
 * Only the letter counts, so the +/- variants share a label and every D grade maps to 一般.
 */
private fun gradeLabel(g: String): String = when (g.first()) {
    'A' -> "卓越"; 'B' -> "优秀"; 'C' -> "良好"
    else -> "一般"
}

private fun gradeBrush(g: String): Brush {
    val (a, b) = when {
        g.startsWith("A") -> listOf(Color(0xFFFAA15C), Color(0xFFF57D26))
        g.startsWith("B") -> listOf(Color(0xFF59B5FF), Color(0xFF0D6BF5))
        g.startsWith("C") -> listOf(Color(0xFFD6C8F4), Color(0xFF8F6BE3))
        else -> listOf(Color(0xFFCCCCCC), Color(0xFF878787))
    }
    // With no start or end given, the gradient runs diagonally across the whole drawing area.
    return Brush.linearGradient(listOf(a, b))
}
