package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

// The trend chart: a bar for each point, the guide lines, the axis labels and the
// tap or drag selection with its value bubble.
@Composable
private fun TrendChart(points: List<Pair<String, Long>>, redact: Boolean) {
    val c = DsTheme.colors
    // Keyed on points, so a new series drops the old selection.
    val selected = remember(points) { mutableStateOf<Int?>(null) }
    // Floored at 1 so an empty list or all-zero values never divide by zero below; an empty list
    // gives a scale of 1.
    val max = (points.maxOfOrNull { it.second } ?: 1L).coerceAtLeast(1L)
    val h = 180.dp
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
        Box(Modifier.fillMaxWidth().height(h)) {
            Canvas(Modifier.fillMaxSize().padding(end = 44.dp)) {
                listOf(0f, 0.5f, 1f).forEach { f ->
                    val y = size.height * f
                    drawLine(c.line, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                }
            }
            // Both gesture handlers map x to a bar index as x / width * count; with width 300 and
            // 10 points, x = 145 gives index 4. A tap on the selected bar clears it, while a drag
            // always selects. The 44.dp end padding matches the label column, so x covers only the
            // bars.
            Row(
                Modifier.fillMaxSize().padding(end = 44.dp)
                    .pointerInput(points) { detectTapGestures { off -> if (points.isEmpty()) return@detectTapGestures; val i = (off.x / size.width * points.size).toInt().coerceIn(0, points.size - 1); selected.value = if (selected.value == i) null else i } }
                    .pointerInput(points) { detectHorizontalDragGestures { ch, _ -> if (points.isEmpty()) return@detectHorizontalDragGestures; selected.value = (ch.position.x / size.width * points.size).toInt().coerceIn(0, points.size - 1) } },
                horizontalArrangement = Arrangement.spacedBy(if (points.size > 16) 1.dp else 3.dp),
                verticalAlignment = Alignment.Bottom) {
                // Only the last bar takes the full accent colour; the rest are faded.
                points.forEachIndexed { i, p ->
                    val v = (p.second.toFloat() / max).coerceIn(0f, 1f)
                    val barAlpha = if (selected.value != null && selected.value != i) 0.45f else 1f
                    // Any positive value gets at least 2.dp so it stays visible; zero or negative
                    // draws no bar.
                    Box(Modifier.weight(1f).height(if (p.second > 0L) (h * v).coerceAtLeast(2.dp) else 0.dp)
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(if (redact) DsSkeleton.color else if (i == points.lastIndex) c.ph else c.ph.copy(alpha = 0.28f)).alpha(barAlpha))
                }
            }
            Column(Modifier.fillMaxHeight().align(Alignment.CenterEnd).width(44.dp),
                verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.End) {
                // Labels run top to bottom as max, half and zero; the half uses integer division.
                listOf(max, max / 2, 0L).forEach { v -> Text(CnNumber.compact(v), Modifier.placeholder(redact, DsSkeleton.color), color = c.ink3, maxLines = 1, style = DsText.identifier.copy(fontSize = 11.sp)) }
            }
            val sel = selected.value
            if (sel != null && sel in points.indices && !redact) {
                // Maps the index onto -1..1, so with 5 points index 2 gives 0. A single point
                // stays centred, which avoids dividing by zero.
                val bias = if (points.size <= 1) 0f else -1f + 2f * sel / (points.size - 1)
                Column(Modifier.align(BiasAlignment(bias, -1f)).clip(RoundedCornerShape(DsRadius.tag)).background(c.sur2)
                    .padding(horizontal = DsSpace.row, vertical = DsSpace.tight), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) { Text(points[sel].first, color = c.ink3, style = DsText.identifier.copy(fontSize = 11.sp)); Text("${CnNumber.compact(points[sel].second)} 件", color = c.ink, fontWeight = FontWeight.SemiBold, style = DsText.numberSmall) }
            }
        }
    }
}
