package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.generated.model.NodeTechMixLevel
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Human-readable subtitle for a node's [axis] and [code], or null for axes
 * without one. Outside the "cn" [dbScope], the nec and strnew subtitles are
 * marked as using the Chinese policy scope.
 */
private fun nodeSubtitle(
    axis: String,
    code: String,
    dbScope: String,
    name: String,
    legacy: Boolean = false,
): String? {
    val scopeWord = if (dbScope == "cn") "" else "（中国政策口径）"
    return when (axis) {
        "domain" -> "领域预设"
        "tech" ->
            // Legacy codes are labelled as historical instead of by level.
            if (legacy) "技术领域，IPC $code（历史码）" else "技术领域，${techLevelLabel("ipc", techDepth("ipc", code))} $code"
        "cpc" ->
            if (legacy) "技术领域，CPC $code（历史码）" else "技术领域，${techLevelLabel("cpc", techDepth("cpc", code))} $code"
        "nec" -> "行业门类，国民经济$scopeWord" // the code itself is not shown
        "geo" ->
            // All-digit codes are Chinese provinces shown by name; other codes are applicant countries.
            if (code.isNotEmpty() && code.all { it.isDigit() }) listOf("地域，中国省级", name)
                .filter { it.isNotBlank() }.joinToString(" ")
            else "地域，申请人所属国 $code"
        "strnew" -> "产业赛道，战新${if (techDepth("strnew", code) >= 2) "大类" else "门类"}$scopeWord"
        else -> null // no subtitle for other axes
    }
}

/**
 * Draws the node's sections in a fixed order, and every section receives the same redact flag.
 */
@Composable
private fun NodeSections(ui: NodeUi, redact: Boolean) {
    val colors = DsTheme.colors
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.page)) {
        // The stock-and-trend section is left out entirely when there are no trend points, and its
        // year is taken from the verdicts only when they exist.
        if (ui.trend.isNotEmpty()) {
            Section("存量与趋势", ui.verdicts?.stockYear, redact) {
                // A single trend point with any tech, geo or legal breakdown is enough to switch
                // the whole section to the trends view; otherwise only stock counts are drawn.
                val evolving = ui.trend.any { it.techCounts.isNotEmpty() || it.geoCounts.isNotEmpty() || it.legalCounts.isNotEmpty() }
                if (evolving) TrendsBlock(ui.trend, ui.allow, redact) else StockBlock(ui.trend, ui.allow, redact)
            }
        }
        // Tech mix is grouped only at the group level; any other level passes false.
        DistSection("技术构成", ui.techMix, colors.ph, redact,
            grouped = ui.techMixLevel == NodeTechMixLevel.group, verdict = ui.verdicts?.techMix)
        DistSection("地域构成", ui.geoMix, colors.cyan, redact, verdict = ui.verdicts?.geoMix)
        // Subject mix gets its own palette instead of a single colour.
        DistSection("主体构成", ui.subjectMix, colors.cyan, redact, palette = subjectPalette(colors), verdict = ui.verdicts?.subjectMix)
        LegalSection(ui.legalMix, redact, ui.verdicts?.legalMix)
        TopApplicantsSection(ui.topApplicants, redact, ui.verdicts?.topApplicants)
        // Share sections are only shown when their value is present.
        if (ui.green != null) ShareSection("绿色技术占比", ui.green, colors.jade, redact, ui.verdicts?.greenShare)
        // The strnew mix is passed on without a presence check, unlike the share sections around
        // it.
        DistSection("战新赛道", ui.strnewMix, colors.violet, redact, verdict = ui.verdicts?.strnewMix)
        if (ui.family != null) ShareSection("同族布局", ui.family, colors.cyan, redact, ui.verdicts?.familyLayout)
    }
}
