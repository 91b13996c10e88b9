package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun HeroBlock(eval: TechInnovationEval) {
    val colors = DsTheme.colors
    TechCard {
        Text(eval.subjectName, style = MaterialTheme.typography.titleMedium, color = colors.ink, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // rankPercent is treated as a fraction and multiplied by 100 before formatting, so 0.85 is
        // shown as 85 followed by "%". A null rank drops the caption entirely.
        val rank = eval.rankPercent
        MetricRow(
            title = "科创能力分数",
            subtitle = rank?.let { "超越同领域 ${techScoreText(it * 100)}%" },
            value = techScoreText(eval.totalScore),
            unit = "分"
        )
        // The "¥ " prefix is added only when techWanText yields a value, so a missing price
        // reaches MetricRow as null and shows "--" rather than "¥ --".
        MetricRow(
            title = "专利资产总估值",
            subtitle = eval.validPatents?.let { "有效专利总量 $it" },
            value = techWanText(eval.totalPrice)?.let { "¥ $it" },
            unit = "万元"
        )
    }
}

// Label with optional caption on the left; value and unit on the right, "--" when the value is missing.
@Composable
private fun MetricRow(title: String, subtitle: String?, value: String?, unit: String) {
    val colors = DsTheme.colors
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = colors.ink2)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.ink3) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.Bottom) {
            Text(
                text = value ?: "--",
                style = DsText.stat,
                color = if (value != null) colors.ph else colors.ink3
            )
            // The unit is dropped along with the placeholder, so a missing value never reads as
            // "-- 分".
            if (value != null) Text(unit, style = MaterialTheme.typography.bodySmall, color = colors.ink3, modifier = Modifier.padding(bottom = 3.dp))
        }
    }
}

@Composable
private fun RadarBlock(eval: TechInnovationEval) {
    val colors = DsTheme.colors
    TechCard {
    }
}
