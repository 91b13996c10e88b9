package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.data.PatentValuationDto
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/**
 * 估值价格行：“¥” + 渐变斜体数字 + 「万元」。没有估值时只显示 “--”，
 * `redact` 时整行盖上骨架。
 */
@Composable
private fun PriceRow(yuan: Double, redact: Boolean) {
    val ds = DsTheme.colors
    // A null here means there is no valuation. The row then shows only the "--" placeholder, with
    // no "¥" sign and no "万元" unit.
    val wan = wanText(yuan)
    // “¥”和数字共用的竖向渐变
    val field = Brush.verticalGradient(listOf(Color(0xFF82C3FF), ds.ph))
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        Text("专利估值", style = MaterialTheme.typography.labelMedium, color = ds.ink2)
        Row(
            modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The "¥" sign and the "万元" unit appear only when there is a value. This keeps the
            // empty state down to the single dash.
            if (wan != null) {
                Text(
                    "¥",
                    modifier = Modifier.padding(bottom = 2.dp),
                    style = TextStyle(
                        brush = field,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic,
                        letterSpacing = 2.sp,
                    ),
                )
            }
            // Color.Unspecified leaves the colour to the style, whose gradient brush paints the
            // number. The "--" dash uses the placeholder colour and the plain, non-italic stat
            // style.
            Text(
                text = wan ?: "--",
                color = if (wan != null) Color.Unspecified else ds.ph,
                style = if (wan != null) DsText.statItalic.copy(
                    brush = field,
                    letterSpacing = (-1).sp,
                ) else DsText.stat,
            )
            if (wan != null) {
                Text(
                    "万元",
                    modifier = Modifier.padding(bottom = 2.dp),
                    fontWeight = FontWeight.Bold,
                    color = ds.ink,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

// ── 雷达图 ─────────────────────────────────────────────────────────

/** 分级块：左侧综合评分卡，右侧技术/经济/法律三轴雷达图。 */
@Composable
fun RadarBlock(v: PatentValuationDto, dims: List<ValuationIndicatorUi>, redact: Boolean) {
    EvalBlock {
        EvalBlockHeader("专利分级")
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
        ) {
            // This card shows the overall v.score. The three axis scores come separately from
            // dims.
            GradeCard(v.score, redact)
            // These scores are index-aligned with the axes list below. Reordering one list without
            // the other puts values under the wrong labels.
            val scores = listOf(
                dims.scoreOf(ValuationDim.TECHNICAL),
                dims.scoreOf(ValuationDim.ECONOMIC),
                dims.scoreOf(ValuationDim.LEGAL),
            )
            // The labels follow the scores order: technical, economic, legal.
            val axes = listOf("技术", "经济", "法律")
            // 雷达图取值按百分制归一到 0..1
            RadarChart(
                axes,
                scores.map { gradeOf(it) },
                scores.map { it / 100.0 },
                Modifier
                    .weight(1f)
                    .height(180.dp)
                    .placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            )
        }
    }
}
