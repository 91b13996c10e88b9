package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.DiscoveryMeta
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 「怎么算的」：逐项展示接口返回的统计口径。 */
@Composable
private fun ColumnScope.NodeMethodSheetContent(
    colors: DsColors,
    meta: DiscoveryMeta,
) {
    // The title plus up to seven rows can exceed the sheet height, hence the scroll.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = DsSpace.margin)
            .padding(bottom = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Text("怎么算的", style = MaterialTheme.typography.titleLarge, color = colors.ink, fontWeight = FontWeight.Bold)
        MethodRow(label = "口径", value = meta.scope)
        MethodRow(label = "计数单位", value = meta.unit)
        // The denominator row appears only when the count is present, and repeats the unit so the
        // number reads with it.
        meta.denominator?.let { MethodRow(label = "分母", value = "${CnNumber.exact(it)} ${meta.unit}") }
        // Blank coverage text counts as absent, so no empty row is drawn.
        meta.coverage?.takeIf { it.isNotBlank() }?.let { MethodRow(label = "覆盖", value = it) }
        if (meta.truncated) MethodRow(label = "截断", value = "统计条目已达上限，本页只列前若干名，不是全部")
        meta.note?.takeIf { it.isNotBlank() }?.let { MethodRow(label = "补充", value = it) }
        ymd(meta.asOf)?.let { MethodRow(label = "快照", value = it) }
    }
}

@Composable
private fun MethodRow(label: String, value: String) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = colors.ink3, fontWeight = FontWeight.Bold)
        Text(value, style = MaterialTheme.typography.bodyMedium, color = colors.ink2)
    }
}

/** "20250402" → "2025-04-02"；接不出就返回 null，不展示。 */
private fun ymd(raw: String?): String? {
    val s = raw?.takeIf { it.isNotEmpty() } ?: return null
    return when {
        // Only an eight-digit string is split 4-2-2; a shorter or non-digit value falls through to
        // null and the snapshot row is hidden.
        s.length == 8 && s.all { it.isDigit() } -> "${s.substring(0, 4)}-${s.substring(4, 6)}-${s.substring(6, 8)}"
        // Any value of ten or more characters is cut to its first ten, so "2025-04-02T08:00:00Z"
        // shows as "2025-04-02".
        s.length >= 10 -> s.substring(0, 10) // ISO 前缀
        else -> null
    }
}
