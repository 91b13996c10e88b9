package com.raldania.ipsnap.feature.discovery

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.StatusKind

/**
 * Synonym labels share one colour. ds.treemap must be non-empty, or last() throws.
 */
private fun subjectPalette(ds: DsColors): Map<String, Color> = mapOf(
    "工矿企业" to ds.cyan,
    "企业" to ds.cyan,
    "大专院校" to ds.violet,
    "院校" to ds.violet,
    "高校" to ds.violet,
    "科研单位" to ds.ph,
    "科研机构" to ds.ph,
    "个人" to ds.ink3,
    "机关团体" to ds.treemap.last(),
)

@Composable
private fun legalTint(label: String): Color = when {
    // Lapse and expiry are checked before "有效", so a label like "有效期届满" shows as invalid rather
    // than valid.
    label.contains("失效") || label.contains("届满") -> StatusKind.INVALID.color
    label.contains("在审") || label.contains("审中") -> StatusKind.PENDING.color
    label.contains("有效") -> StatusKind.VALID.color
    else -> DsTheme.colors.ink3
}

/**
 * 主机映射行的染色: 仅当 [labelColors] 提供了该标签的专属色才用它, 否则回落 [base]。
 * 唯一例外: 标签恰为 "其他" 时用中性灰 ink3。
 */
private fun rowTint(
    label: String,
    base: Color,
    labelColors: Map<String, Color>?,
    ds: DsColors,
): Color {
    // An entry in labelColors wins, even for "其他".
    labelColors?.get(label)?.let { return it }
    if (label == "其他") return ds.ink3
    return base
}
