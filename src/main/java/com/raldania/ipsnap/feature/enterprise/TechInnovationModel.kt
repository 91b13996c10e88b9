/*
 * Turns two generated DTO shapes into one TechInnovationEval display model. The basic valuation
 * keeps only the five capability scores, with empty metric lists. The full innovation record also
 * fills each dimension with label-to-text metric pairs built by the private intStr, decimalStr and
 * pctStr helpers. These helpers and the text formatters share CN_SYMBOLS or countFormat, and
 * absent numbers become TECH_METRIC_MISSING or null text; dateRange turns a PatentWindow's month
 * span into yyyyMMdd start and end strings.
 */
package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.EnterpriseInnovation
import com.raldania.ipsnap.generated.model.EnterpriseValuationBasic

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * 科创评价：DTO → 展示模型映射与展示格式化。
 */

/**
 * 基础估值 DTO → 展示模型。各维度只带能力分、指标明细置空，hasDetailedMetrics=false。
 */
internal fun EnterpriseValuationBasic.toEval(orgname: String): TechInnovationEval {
    val cap = capabilities
    // Dimensions follow the fixed order RESULT, QUALITY, GROWTH, TRANSFORM, TALENT, the same order
    // the detailed mapper uses; activeCount is rounded with roundToInt, so 12.5 becomes 13
    // patents.
    return TechInnovationEval(
        subjectName = name ?: orgname,
        totalScore = innovationScore,
        rankPercent = scorePercentile,
        totalPrice = portfolioValue,
        validPatents = activeCount?.roundToInt(),
        // 各维度仅带能力分，指标明细置空。
        dimensions = listOf(
            TechInnovationDimensionDetail(TechInnovationDimension.RESULT, cap.outputCapability, emptyList()),
            TechInnovationDimensionDetail(TechInnovationDimension.QUALITY, cap.qualityCapability, emptyList()),
            TechInnovationDimensionDetail(TechInnovationDimension.GROWTH, cap.growthCapability, emptyList()),
            TechInnovationDimensionDetail(TechInnovationDimension.TRANSFORM, cap.commercializationCapability, emptyList()),
            TechInnovationDimensionDetail(TechInnovationDimension.TALENT, cap.talentCapability, emptyList()),
        ),
        hasDetailedMetrics = false,
    )
}

/**
 * 企业科创评价（含指标详单）→ 展示模型。名称、总评分与成果能力分均缺失时返回 null。
 */
internal fun EnterpriseInnovation.toEval(orgname: String): TechInnovationEval? {
    // Null is returned only when name, total score and output capability are all absent; any one
    // of them present yields a model, with a missing name replaced by orgname.
    if (profile.name == null && innovationScore == null && capabilities.outputCapability == null) return null
    val cap = capabilities
    val port = portfolio
    val act = activity
    val com = commercialization
    val oip = otherIp
    // Unlike the basic mapper, total asset value comes from the commercialization block, and each
    // metric value is preformatted text, so absent fields show as "--" rather than null.
    return TechInnovationEval(
        subjectName = profile.name ?: orgname,
        totalScore = innovationScore,
        rankPercent = scorePercentile,
        totalPrice = com.portfolioValue,
        validPatents = port.activeCount?.roundToInt(),
        dimensions = listOf(
            TechInnovationDimensionDetail(
                TechInnovationDimension.RESULT, cap.outputCapability,
                listOf(
                    "专利总数" to intStr(port.patentCount),
                    "有效专利数" to intStr(port.activeCount),
                    "发明专利数" to intStr(port.inventionCount),
                    "技术领域数" to intStr(port.ipcSubclassCount),
                    "商标数量" to intStr(oip.trademarkCount),
                    "软件著作权数" to intStr(oip.softwareCopyrightCount),
                ),
            ),
            TechInnovationDimensionDetail(
                TechInnovationDimension.QUALITY, cap.qualityCapability,
                listOf(
                    "高价值专利数" to intStr(port.highValueCount),
                    "平均专利评分" to decimalStr(com.avgPatentScore, 2),
                    "发明专利占比" to pctStr(port.inventionRatio),
                    "覆盖国别数" to intStr(port.countryCoverage),
                    "平均海外同族数" to decimalStr(port.avgForeignFamily, 2),
                    "专利获奖数" to intStr(act.awardCount),
                ),
            ),
            TechInnovationDimensionDetail(
                TechInnovationDimension.GROWTH, cap.growthCapability,
                listOf(
                    "创新活跃度" to decimalStr(act.activityLast10Y, 2),
                    "创新比重" to pctStr(act.shareLast5Y),
                    "战新产业占比" to pctStr(port.emergingIndustryRatio),
                    "引进次数" to intStr(com.techImportCount),
                ),
            ),
            TechInnovationDimensionDetail(
                TechInnovationDimension.TRANSFORM, cap.commercializationCapability,
                listOf(
                    "专利转出数" to intStr(com.assignOutCount),
                    "专利许可数" to intStr(com.licenseCount),
                    "海关备案数" to intStr(com.customsRecordCount),
                    "产学研合作数" to intStr(act.industryUniversityCount),
                ),
            ),
            TechInnovationDimensionDetail(
                TechInnovationDimension.TALENT, cap.talentCapability,
                listOf(
                    "发明人总数" to intStr(act.inventorCount),
                    "活跃发明人数" to intStr(act.activeInventorsLast5Y),
                ),
            ),
        ),
        hasDetailedMetrics = true,
    )
}

// ── 指标缺失占位 ───────
internal const val TECH_METRIC_MISSING = "--"

/**
 * Groups whole numbers by thousands with no decimals; intStr passes it an already rounded Long.
 */
private val countFormat = DecimalFormat("#,##0", DecimalFormatSymbols(Locale.CHINA))

/**
 * Rounds before grouping, e.g. 12345.6 becomes 12346 and prints as "12,346".
 */
private fun intStr(v: Double?): String = if (v == null) TECH_METRIC_MISSING else (countFormat.format(v.roundToLong()) ?: TECH_METRIC_MISSING)
/**
 * The pattern gets exactly digits decimal places, so digits = 2 gives "0.00" and 3.14159 prints as
 * "3.14"; a new formatter is built on every call.
 */
private fun decimalStr(v: Double?, digits: Int): String =
    if (v == null) TECH_METRIC_MISSING else (DecimalFormat("0." + "0".repeat(digits), CN_SYMBOLS).format(v) ?: TECH_METRIC_MISSING)
/**
 * Expects a fraction: 0.4567 times 100 is 45.67, rounded to 46, giving "46%".
 */
private fun pctStr(v: Double?): String = if (v == null) TECH_METRIC_MISSING else ((v * 100).roundToInt().toString() + "%")

// ── 格式化 ──────────────────────────
/** 元 → 万元，1 位小数，中文千分位；为空或非正 → null。 */
internal fun techWanText(yuan: Double?): String? {
    // Zero and negative amounts are treated like missing ones, so the caller gets null for both.
    if (yuan == null || yuan <= 0) return null
    // Dividing by 10000 converts yuan to 万元: 123456789 becomes 12345.6789 and prints as
    // "12,345.7".
    return DecimalFormat("#,##0.0", CN_SYMBOLS).format(yuan / 10000)
}

/** 总评分 2 位小数；为空 → null。 */
internal fun techScoreText(v: Double?): String? = v?.let { DecimalFormat("0.00", CN_SYMBOLS).format(it) }

/** 按评价窗口 [months] 算日期范围 (startDate, endDate) — yyyyMMdd。
 *  纯函数可测性：注入 [today] 做稳定单测。 */
internal fun PatentWindow.dateRange(today: LocalDate = LocalDate.now()): Pair<String, String> {
    // Locale.US keeps the output in ASCII digits regardless of the device locale.
    val f = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US)
    // minusMonths clamps to the last valid day when the earlier month is shorter.
    return today.minusMonths(months.toLong()).format(f) to today.format(f)
}

/**
 * Shared by decimalStr, techWanText and techScoreText so separators match across all formatted
 * numbers.
 */
private val CN_SYMBOLS = DecimalFormatSymbols(Locale.CHINA)
