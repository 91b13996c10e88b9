package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun RadarBlock(d: DsColors, eval: TechInnovationEval) {
    TechCard {
        // 标题 + 图例（当前主体 / 平均值）
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("综合实力评分", modifier = Modifier.weight(1f), color = d.ink, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall)
            LegendDot(d.ph, "当前主体")
            LegendDot(d.violet, "平均值")
        }

        // Labels, both series and the axis texts are all mapped from this one list, so index i
        // means the same dimension in each. Filtering or sorting only one of them would misalign
        // the radar.
        val ordered = eval.dimensions
        val labels = ordered.map { it.dimension.label }
        // 缺失维度按 0 处理，图上落在中心点
        val main: List<Double> = ordered.map { (it.score ?: 0.0) / 100.0 }
        // The baseline is divided by the same 100, so both series share one scale.
        val avg: List<Double> = ordered.map { it.dimension.avgBaseline / 100.0 }
        // 轴端数值文案：有分值显示「x 分」，缺失为 null
        val txtScores = ordered.map { techScoreText(it.score)?.let { s -> "$s 分" } }

        TechRadar(labels, txtScores, series = listOf(
            avg to d.violet,       // 平均值（先画垫底）
            main to d.ph,          // 当前主体（覆盖其上）
        ), modifier = Modifier.fillMaxWidth().height(280.dp))

        // 缺失维度提示：文字注明该项暂无数据
        val missing = ordered.filter { it.score == null }.map { it.dimension.label }
        // Only null scores are listed. A real score of 0 also sits at the centre but gets no
        // notice.
        if (missing.isNotEmpty()) {
            Text("⚠️ ${missing.joinToString("、")} 暂无数据，图上落在中心点，请勿读作 0 分。",
                color = d.ink3, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun LegendDot(color: Color, text: String) {
    // 图例固定一行，标签用 labelSmall
    Row(Modifier.padding(start = DsSpace.row), horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(color))
        Text(text, color = DsTheme.colors.ink3, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}
