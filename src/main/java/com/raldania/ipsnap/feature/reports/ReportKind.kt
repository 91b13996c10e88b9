/*
 * Pairs each report kind with the generated request Type it sends and a TopBar title. All the
 * other display text and highlight icons are worked out per constant through when or if getters.
 * Because these getters run again on every access, highlights builds a fresh list each time it is
 * read.
 */
package com.raldania.ipsnap.feature.reports

import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.ReportGenerateRequest

/**
 * 报告类型：专利报告 / 科创报告，各自带导语、输入提示、空态提示和高亮标签。
 */
enum class ReportKind(
    val type: ReportGenerateRequest.Type,
    /** TopBar 标题。 */
    val navTitle: String,
) {
    PATENT(ReportGenerateRequest.Type.patent, "专利报告"),
    ENTITY(ReportGenerateRequest.Type.entity, "科创报告"),
    /**
     * The semicolon ends the constant list so that member declarations can follow.
     */
    ;

    /**
     * This when covers both constants and has no else branch, so adding a kind makes the compiler
     * ask for a branch here; code and gateFeature do not get this check.
     */
    val leadParagraph: String
        get() = when (this) {
            PATENT -> "依据国家标准《专利评估指引》（GB/T 42748-2023），涵盖法律、技术、经济等维度，提供客观全面的专利评估报告。"
            ENTITY -> "依据《科创企业创新力评价标准》（T/CEEAS 002-2024），涵盖科创成果力、专利质量力、持续增长力、创新转化力、人才建设力等维度，深入分析并量化创新主体各方面的表现。"
        }

    val leadCaveat: String
        get() = when (this) {
            PATENT -> "目前仅支持对国内的有效专利进行评估分析。"
            ENTITY -> "目前支持对国内的企业、院校、科研机构进行评估分析。"
        }

    /** 输入框提示文案。 */
    val prompt: String
        get() = when (this) {
            PATENT -> "专利名称、申请号、公开号、专利权人"
            ENTITY -> "企业、院校、科研单位等主体名称"
        }

    /**
     * Uses an if rather than a when, so every kind other than PATENT, here ENTITY, and any kind
     * added later, gets "entity".
     */
    val code: String
        get() = if (this == PATENT) "patent" else "entity"

    /**
     * Same if split: any non-PATENT kind falls into the 科创 wording.
     */
    val gateFeature: String
        get() = if (this == PATENT) "完整专利评估报告" else "完整科创评估报告"

    /** 空态提示。 */
    val emptyHint: String
        get() = when (this) {
            PATENT -> "没找到匹配的专利 —— 试试完整专利号，或换个标题关键词/专利权人全称"
            ENTITY -> "没找到匹配的主体 —— 试试全称"
        }

    /** 6 个高亮标签（图标 · 文案）。 */
    val highlights: List<Pair<Int, String>>
        get() = when (this) {
            // Each pair is a drawable resource id followed by its label, and each list holds six
            // entries.
            PATENT -> listOf(
                R.drawable.ic_report_value_eval to "价值评估",
                R.drawable.ic_report_transform to "转化推荐",
                R.drawable.ic_report_family to "同族布局",
                R.drawable.ic_report_citation to "引证网络",
                R.drawable.ic_report_legal to "法律状态与诉讼",
                R.drawable.ic_report_summary to "要点总结",
            )
            ENTITY -> listOf(
                R.drawable.ic_report_profile to "主体画像与评级",
                R.drawable.ic_report_five_forces to "科创五力评估",
                R.drawable.ic_report_talent to "核心发明人与人才",
                R.drawable.ic_report_trend to "专利趋势与技术布局",
                R.drawable.ic_report_quality to "法律状态与专利质量",
                R.drawable.ic_report_rank to "行业对标排名",
            )
        }
}
