/*
 * Builds and draws two Compose charts from category rows: a 100% stacked area of yearly values,
 * and a bubble plot with a log x axis and a linear y axis. necBands and necYears turn rows and a
 * window string into bands and year labels, and each returns null when the input does not line up.
 * NecStructureChart takes both outputs and draws nothing unless the first band's length equals the
 * label count. The structure chart keeps the selected year index in Compose state, which the tap
 * and drag handlers write and the readout list reads. The scatter chart computes its axis ranges
 * and tick labels up front with logTicks and niceTicks, then maps values to pixels through local
 * xOf and yOf functions.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * NEC 门类的两张图：
 *
 * - [NecStructureChart]：TOP 门类的**年度 100% 堆叠面积**——看结构性迁移（谁在
 *   长、谁在塌）。y 用百分比而非绝对量：总量逐年涨时，绝对量堆叠会把整片涨成
 *   一个斜坡，结构读不出来。点 / 拖选年份，下方列出当年构成读数。
 * - [NecScatterChart]：门类位置图——x 是总量（对数），y 是增速（线性）。
 *   **泡泡里直写门类码**，细名对照下方列表。
 *
 * [necBands] / [necYears] 拼不出数据时返回 null。堆叠带的色复用 treemap 套色。
 */

private const val MAX_BANDS = 6
/**
 * Shared by the tick styles of both charts and by the bubble labels, so all chart text is one
 * size.
 */
private val TICK_SIZE = 10.sp

/**
 * 年度堆叠面积：[rows] 按总量降序取前 [MAX_BANDS] 个各占一条带，其余归并「其他」（ink3）。
 * 不足 2 期返回 null（单点没看头）。底色复用 treemap 套色。
 */
fun necBands(rows: List<NecRow>, ds: DsColors): List<NecBand>? {
    // The descending sort decides which rows get their own band and which treemap colour index
    // each takes; sortedByDescending is stable, so ties keep input order.
    val ordered = rows.sortedByDescending { it.pubCount }
    // The year count comes from the largest row; an empty list returns null here.
    val nYears = ordered.firstOrNull()?.series?.size ?: return null
    if (nYears < 2) return null
    // 口径校验：有行年数不一致就整图退 null，也不画错位的堆叠。
    if (ordered.any { it.series.size != nYears }) return null

    // The tint index wraps with modulo, so colours repeat when there are more bands than treemap
    // colours; with 4 colours, band 5 reuses colour 0.
    val bands = ordered.take(MAX_BANDS).mapIndexed { i, row ->
        NecBand(
            code = row.code, name = row.name,
            tint = ds.treemap[i % ds.treemap.size],
            values = row.series,
        )
    }.toMutableList()

    // Everything past the first MAX_BANDS rows; 10 rows give 6 own bands plus one band that sums
    // the other 4 rows year by year.
    val tail = ordered.drop(MAX_BANDS)
    if (tail.isNotEmpty()) {
        // The merged band is appended last, so it sits on top of the stack and ends the readout
        // list.
        bands += NecBand(
            code = "__other", name = "其他 ${tail.size} 个门类", tint = ds.ink3,
            values = List(nYears) { y -> tail.sumOf { it.series[y] } },
        )
    }
    // List order is stacking order, bottom band first.
    return bands
}

/**
 * 从快照的 yearWindow（"2015→2024"）解析逐年标签。
 * 形态对不上或数量失配返回 null——年份标签是装饰，错一个字不能让图扛不住。
 */
fun necYears(window: String?, count: Int): List<String>? {
    // Splits on an arrow, hyphen or en dash and drops blank pieces; "2015→2024" yields "2015" and
    // "2024", and the surrounding spaces are trimmed below.
    val parts = window?.split('→', '-', '–')?.filter { it.isNotBlank() } ?: return null
    if (parts.size != 2) return null
    val first = parts[0].trim().toIntOrNull() ?: return null
    val last = parts[1].trim().toIntOrNull() ?: return null
    // The inclusive span must equal count: 2015 to 2024 is 10 labels, so count 10 passes and count
    // 9 returns null.
    if (last - first + 1 != count) return null
    return (first..last).map { it.toString() }
}

/**
 * 100% 堆叠面积图 + 指定年份构成读数：点 / 拖到某一年，下方按带的顺序列出当年
 * 各段占比。y 轴三刻度 100/50/0%，x 轴首中末三年。
 */
@Composable
fun NecStructureChart(bands: List<NecBand>, years: List<String>, modifier: Modifier = Modifier) {
    val ds = DsTheme.colors
    val n = years.size
    // Only the first band's length is checked against the labels; the other bands are assumed to
    // match, which necBands enforces.
    if (bands.isEmpty() || bands.first().values.size != n) return

    val measurer = rememberTextMeasurer()
    val labelStyle = remember(ds) {
        TextStyle(color = ds.ink3, fontSize = TICK_SIZE, fontFamily = FontFamily.Monospace)
    }
    val yMarks = remember(measurer, labelStyle) {
        // Tick labels are measured once per style, not on every draw.
        listOf(1.0, 0.5, 0.0).map { it to measurer.measure("${(it * 100).toInt()}%", labelStyle) }
    }
    val xMarks = remember(years, measurer, labelStyle) {
        // distinct removes repeated indices for short series: n = 2 gives 0, 1, 1, which becomes
        // 0, 1, and n = 1 gives just 0.
        listOf(0, n / 2, n - 1).distinct()
            .map { it to measurer.measure(years[it], labelStyle) }
    }
    // y 标签占的右侧带宽——与 yearIndexAt 共用，点哪一年读数才和落点同一口径。
    val yGutter = remember(yMarks) { yMarks.maxOf { it.second.size.width }.toFloat() }

    // 选中年；未选时读数停在最末年。
    var selected by remember(years) { mutableStateOf<Int?>(null) }
    // The remember key on years resets the selection when the years change, and coerceIn keeps any
    // stale index in range.
    val focus = (selected ?: (n - 1)).coerceIn(0, n - 1)

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.6f)
                .pointerInput(n, yGutter) {
                    // The plot runs from x = 0 to the canvas width minus the right-hand label
                    // gutter and gap. This is the same w that drawing uses, so a tap picks the
                    // nearest drawn year.
                    detectTapGestures { p ->
                        selected = yearIndexAt(p.x, size.width - yGutter - DsSpace.snug.toPx(), n)
                    }
                }
                .pointerInput(n, yGutter) {
                    // Drag start and every move both rewrite the selection, so dragging scrubs
                    // through the years. Both pointerInput blocks restart when n or yGutter
                    // change.
                    detectHorizontalDragGestures(
                        onDragStart = { p ->
                            selected = yearIndexAt(p.x, size.width - yGutter - DsSpace.snug.toPx(), n)
                        },
                        onHorizontalDrag = { change, _ ->
                            selected = yearIndexAt(change.position.x, size.width - yGutter - DsSpace.snug.toPx(), n)
                        },
                    )
                },
        ) {
            // Despite the name, this is the width reserved on the right for y labels plus a gap;
            // the plot itself is drawn from x = 0 to w.
            val left = yGutter + DsSpace.snug.toPx()
            // Space under the plot for the year labels, sized from the first x label's height.
            val bottom = xMarks.first().second.size.height + DsSpace.tight.toPx()
            val w = (size.width - left).coerceAtLeast(1f)
            val h = (size.height - bottom).coerceAtLeast(1f)

            // 每年总量，y ∈ [0,1] 的单位
            val denom = (0 until n).map { y -> bands.sumOf { it.values[y] }.coerceAtLeast(1) }

            // 逐年逐带累叠：cum[y] 存自底累积比例。
            val cum = DoubleArray(n)
            // Each band fills the area between its own top line and the previous cumulative line.
            // With values 30 and 70 in a year totalling 100, band one spans 0 to 0.3 and band two
            // spans 0.3 to 1.0. A year whose total is 0 uses a denominator of 1, so every band
            // collapses flat at the bottom.
            for (band in bands) {
                val top = DoubleArray(n) { y -> cum[y] + band.values[y].toDouble() / denom[y] }
                val path = Path()
                for (y in 0 until n) {
                    // Years are spaced w/(n-1) apart; with a single year every point sits at x =
                    // 0.
                    val px = y * (if (n > 1) w / (n - 1) else w)
                    // Canvas y grows downward, so the fraction is flipped: a top of 0.3 with h =
                    // 200 gives py = 140.
                    val py = ((1.0 - top[y]).toFloat()) * h
                    if (y == 0) path.moveTo(px, py) else path.lineTo(px, py)
                }
                // 闭合回底边
                for (y in n - 1 downTo 0) {
                    // The return edge walks the previous cumulative line in reverse, so the
                    // polygon outline does not cross itself.
                    val px = y * (if (n > 1) w / (n - 1) else w)
                    val py = ((1.0 - cum[y]).toFloat()) * h
                    path.lineTo(px, py)
                }
                path.close()
                drawPath(path, color = band.tint)
                // cum is advanced only after drawing, so the next band's bottom edge is exactly
                // this band's top.
                for (y in 0 until n) cum[y] += band.values[y].toDouble() / denom[y]
            }

            // y 轴刻度文字（右对齐）
            for ((v, lbl) in yMarks) {
                // Centred on the tick, then clamped so the 100% and 0% labels stay inside the plot
                // height.
                val py = (h * (1.0 - v)).toFloat() - lbl.size.height / 2f
                drawText(lbl, topLeft = Offset(size.width - lbl.size.width, py.coerceIn(0f, (h - lbl.size.height).coerceAtLeast(0f))))
            }
            // x 轴年份文字（首中末）
            for ((i, lbl) in xMarks) {
                // Centred under its year, then clamped to the plot width so the first and last
                // years are not cut off.
                val px = i * (if (n > 1) w / (n - 1) else w) - lbl.size.width / 2f
                drawText(lbl, topLeft = Offset(px.coerceIn(0f, (w - lbl.size.width).coerceAtLeast(0f)), h + DsSpace.tight.toPx()))
            }

            // 选中年竖虚线
            if (selected != null) {
                // The dashed marker shows only after the user picks a year; the default focus on
                // the last year updates the readout without drawing a line.
                val px = focus * (if (n > 1) w / (n - 1) else w)
                drawLine(
                    color = ds.ink.copy(alpha = 0.5f),
                    start = Offset(px, 0f), end = Offset(px, h),
                    strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 3.dp.toPx())),
                )
            }
        }

        // 选中年的总量，各段占比的分母
        val total = bands.sumOf { it.values[focus] }.coerceAtLeast(1)

        // 年构成读数：选中年各段占比。
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
            Text(
                text = "${years[focus]} 年构成",
                color = ds.ink3,
                style = MaterialTheme.typography.labelSmall,
            )
            // Rows follow band order, so the readout lists the bottom band first and the merged
            // band last.
            for (band in bands) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).clip(RoundedCornerShape(2.dp)).background(band.tint))
                    Text(
                        text = band.name,
                        modifier = Modifier.weight(1f),
                        color = ds.ink2, style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis, maxLines = 1,
                    )
                    // The share uses the focus year's total, floored at 1; 30 out of 120 passes
                    // 0.25 to the percent formatter.
                    Text(
                        text = CnNumber.percent(band.values[focus].toDouble() / total, false),
                        color = ds.ink,
                        style = DsText.numberSmall,
                    )
                }
            }
        }
    }
}

/** 落点 → 最近年份下标（与首 / 中 / 末刻度位置的 i/(n-1)·w 同口径）。 */
private fun yearIndexAt(x: Float, plotW: Float, n: Int): Int {
    // A single year or a plot with no width always maps to index 0.
    if (plotW <= 0f || n <= 1) return 0
    // Rounds to the nearest year: plotW 300 and n 4 give a step of 100, so x = 160 gives 1.6 and
    // rounds to index 2. Taps left of 0 or past the end clamp.
    return (x / (plotW / (n - 1))).roundToInt().coerceIn(0, n - 1)
}

/**
 * 门类位置泡泡图：x = 总量（对数刻度），y = 增速（线性刻度），泡色 = 套色，
 * 泡内直写门类码——只画 [tints] 里有色的行；细名对照由下方列表负责。
 * 增速 0 线画虚线强调。
 */
@Composable
fun NecScatterChart(rows: List<NecRow>, tints: Map<String, Color>, modifier: Modifier = Modifier) {
    val ds = DsTheme.colors
    // Rows without a tint are left out of the plot entirely, and so are left out of the axis
    // ranges too.
    val plotted = remember(rows, tints) { rows.filter { tints[it.code] != null } }
    if (plotted.isEmpty()) return

    val measurer = rememberTextMeasurer()
    // 轴标签字号全大图一致（TICK_SIZE=10）。
    val tickStyle = remember(ds) {
        TextStyle(color = ds.ink3, fontSize = TICK_SIZE, fontFamily = FontFamily.Monospace)
    }
    // Not keyed on the theme; the label is white on every bubble colour.
    val bubbleStyle = remember {
        TextStyle(color = Color.White, fontSize = TICK_SIZE, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
    // Keyed by code, so rows that share a code share one measured label.
    val bubbleLabels = remember(plotted) {
        plotted.associate { it.code to measurer.measure(it.code, bubbleStyle) }
    }

    // x 轴：总量对数刻度，两端各放宽 1.8 倍；刻度取整十幂，一个都落不进时退回两端。
    val xRange = remember(plotted) {
        // pubCount is floored at 1 so the log is defined. lo = 50 and hi = 5000 give a range of
        // about 27.8 to 9000.
        val lo = plotted.minOf { it.pubCount.coerceAtLeast(1) }
        val hi = plotted.maxOf { it.pubCount.coerceAtLeast(1) }
        (lo / 1.8).coerceAtLeast(1.0) to (hi * 1.8)
    }
    val xTicks = remember(xRange, measurer, tickStyle) {
        // For that range log10 gives about 1.44 and 3.95, so the ticks are 100 and 1000.
        logTicks(xRange.first, xRange.second).map { it to measurer.measure(CnNumber.compact(it.roundToLong()), tickStyle) }
    }

    // y 轴：增速线性，约 4 个整刻度；范围塌成一点时用 -1..1 兜底。
    val yRange = remember(plotted) {
        // A missing yoy counts as 0 for the range, matching where its bubble is drawn.
        val ys = plotted.map { it.yoy ?: 0.0 }
        // The range is stretched to include 0 on both sides, so the zero line is always on the
        // chart.
        val lo = (ys.minOrNull() ?: 0.0).coerceAtMost(0.0)
        val hi = (ys.maxOrNull() ?: 0.0).coerceAtLeast(0.0)
        // If every value is 0, the range falls back to -1 to 1 so the divisions in yOf have a real
        // span.
        if (hi - lo < 1e-9) (-1.0) to 1.0 else lo to hi
    }
    val yTicks = remember(yRange, measurer, tickStyle) {
        // Each tick label is the value rounded to a whole number followed by a percent sign.
        niceTicks(yRange.first, yRange.second, 4).map { it to measurer.measure("${it.roundToInt()}%", tickStyle) }
    }
    val zeroLabel = remember(tickStyle) { measurer.measure("持平", tickStyle) }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Canvas(modifier = Modifier.fillMaxWidth().aspectRatio(1.5f)) {
            // 留白：底部给 x 标签，右侧给 y 标签。
            val left = (yTicks.maxOfOrNull { it.second.size.width } ?: 0) + DsSpace.snug.toPx()
            // Height reserved under the plot for the x labels; 0 if there are no ticks.
            val bottom = (xTicks.firstOrNull()?.second?.size?.height ?: 0) + DsSpace.tight.toPx()
            val w = (size.width - left).coerceAtLeast(1f)
            val h = (size.height - bottom).coerceAtLeast(1f)

            // 泡泡固定半径 8.4dp；上下各留半径 +2dp，泡泡不出图。
            val r = 8.4f.dp.toPx()
            // The vertical pad keeps bubbles inside the plot; horizontal room comes from the 1.8×
            // widening of the x range.
            val pad = r + 2.dp.toPx()

            // Places the value along w by its share of the log range. For the range 27.8 to 9000,
            // v = 500 gives (6.21 − 3.33) / (9.10 − 3.33) ≈ 0.5, so it lands mid-width.
            fun xOf(v: Double): Float {
                val lx = (ln(v.coerceAtLeast(1.0)))
                val lo = ln(xRange.first); val hi = ln(xRange.second)
                val frac = ((lx - lo) / (hi - lo).coerceAtLeast(1e-6)).toFloat()
                return frac * w
            }
            // Maps the y range into [pad, h − pad], with the maximum at the top.
            fun yOf(v: Double): Float {
                val frac = ((v - yRange.first) / (yRange.second - yRange.first).coerceAtLeast(1e-6)).toFloat()
                return h - pad - frac * (h - 2 * pad).coerceAtLeast(1f)
            }

            // y 轴刻度 + 网格线（0 线另画）
            for ((v, lbl) in yTicks) {
                val py = yOf(v)
                // The zero gridline is skipped here because a dashed zero line is drawn over it
                // below.
                if (abs(v) > 1e-9) {
                    drawLine(ds.line, Offset(0f, py), Offset(w, py), strokeWidth = 1.dp.toPx())
                }
                drawText(lbl, topLeft = Offset(size.width - lbl.size.width, (py - lbl.size.height / 2f).coerceIn(0f, (h - lbl.size.height).coerceAtLeast(0f))))
            }
            // x 轴刻度 + 网格线
            for ((v, lbl) in xTicks) {
                val px = xOf(v)
                drawLine(ds.line, Offset(px, 0f), Offset(px, h), strokeWidth = 1.dp.toPx())
                drawText(lbl, topLeft = Offset((px - lbl.size.width / 2f).coerceIn(0f, (w - lbl.size.width).coerceAtLeast(0f)), h + DsSpace.tight.toPx()))
            }

            // 0 线画虚线；「持平」字标挂在其上方右端。
            val y0 = yOf(0.0)
            // The zero line is drawn after the grid so its dashes are not covered by a gridline.
            drawLine(
                ds.line, Offset(0f, y0), Offset(w, y0),
                strokeWidth = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx())),
            )
            // Sits above the right end of the zero line, clamped so it does not leave the top
            // edge.
            drawText(zeroLabel, topLeft = Offset((w - zeroLabel.size.width).coerceAtLeast(0f), (y0 - zeroLabel.size.height - DsSpace.hair.toPx()).coerceAtLeast(0f)))

            // 泡泡：套色圆 + 门类码；没有增速的行画成半透明，落在 0 线上。
            for (row in plotted) {
                val color = tints[row.code] ?: ds.ink3
                val cx = xOf(row.pubCount.toDouble())
                val cy = yOf(row.yoy ?: 0.0)
                // Rows without yoy are drawn faint at the zero line, so they stay visible without
                // reading as measured growth.
                val alpha = if (row.yoy == null) 0.35f else 0.85f
                drawCircle(color = color.copy(alpha = alpha), radius = r, center = Offset(cx, cy))
                // The code is centred on the bubble and not clamped, so it can spill past the
                // bubble when the code text is wide.
                bubbleLabels[row.code]?.let { lbl ->
                    drawText(lbl, topLeft = Offset(cx - lbl.size.width / 2f, cy - lbl.size.height / 2f))
                }
            }
        }

        // 提示文案 muted：气泡里是门类码，要看细名去下方列表对照。
        Text(
            text = "气泡里是门类码，对照下方「门类分布」；横轴是对数刻度",
            color = ds.ink3,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** 十幂刻度：落在 [lo, hi] 内的整数量级，多于 3 个取首中末，一个没有就退回 lo / hi。 */
private fun logTicks(lo: Double, hi: Double): List<Double> {
    // Whole powers of ten inside [lo, hi]; the range is empty when both ends fall within one
    // decade.
    val decades = (ceil(log10(lo)).toInt()..floor(log10(hi)).toInt())
        .map { 10.0.pow(it) }
    return when {
        // With more than three powers, only the first, middle and last are kept: six decades from
        // 1 to 10^5 give 1, 10^3 and 10^5. With none, the two range ends are used.
        decades.size > 3 -> listOf(decades.first(), decades[decades.size / 2], decades.last())
        decades.isNotEmpty() -> decades
        else -> listOf(lo, hi).distinct()
    }
}

/** 线性「好刻度」：步长取 1/2/5/10×10^k（至少 1），只取 [min, max] 内的整步。 */
private fun niceTicks(min: Double, max: Double, target: Int): List<Double> {
    val span = (max - min)
    // A zero or negative span, or a target below 1, gives a single tick at min.
    if (span <= 0.0 || target < 1) return listOf(min)
    val rawStep = span / target
    // Example: min −20, max 35, target 4 gives a span of 55 and a raw step of 13.75. The magnitude
    // is 10 and the normalised value 1.375, which rounds up to 2, so the step is 20 and the ticks
    // are −20, 0, 20.
    val mag = 10.0.pow(floor(log10(rawStep)))
    val norm = rawStep / mag
    // The step is floored at 1, so small spans never get fractional ticks; a raw step of 0.5
    // becomes 1.
    val step = (when {
        norm <= 1.0 -> 1.0; norm <= 2.0 -> 2.0; norm <= 5.0 -> 5.0; else -> 10.0
    } * mag).coerceAtLeast(1.0)
    val start = ceil(min / step) * step
    val out = mutableListOf<Double>()
    var v = start
    // The small tolerance keeps a tick that lands on max even when repeated float additions
    // overshoot it slightly.
    while (v <= max + step * 1e-9) { out += v; v += step }
    return out
}
