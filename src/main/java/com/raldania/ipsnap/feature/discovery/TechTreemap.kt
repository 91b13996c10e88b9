/*
 * Draws a tappable treemap in which each tile's area follows its node's count. Nodes with a
 * positive count are sorted in descending order, and foldTail merges the small tail into one
 * overflow node. buildTiles then splits the canvas with squarify and colours each tile from the
 * palette slot of its code's first letter, shading it by rank through a luminance search in HSB
 * space. The remembered tile list is the only state that the Canvas draw pass and the tap handler
 * share. Each tile is drawn as its fill, then any dashed or selection strokes, then its label.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsTheme

import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * 技术构成树形图：板块按申请量占面积，按部（代码首字母）取色系，亮度随申请量排名变化。
 * 面积过小的尾部板块合并成「其他 N 项」。点选板块回调 [onPick]。
 */
@Composable
fun TechTreemap(
    /** 待绘节点；count ≤ 0 的被忽略。 */
    nodes: List<TreemapNode>,
    modifier: Modifier = Modifier,
    /** 选中的板块代码，画描边。 */
    selected: String? = null,
    onPick: (TreemapNode) -> Unit,
) {
    val colors = DsTheme.colors
    val measurer = rememberTextMeasurer()

    // 始终读到最新回调，手势不必因回调变化而重启
    val onPickState = rememberUpdatedState(onPick)

    BoxWithConstraints(modifier) {
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        // squarify needs a finite, positive area, so an unbounded or zero-sized box draws nothing
        // and takes no taps.
        if (!constraints.hasBoundedWidth || !constraints.hasBoundedHeight ||
            width <= 0 || height <= 0
        ) return@BoxWithConstraints

        val density = LocalDensity.current
        // The layout is recomputed only when the nodes, pixel size, theme colours or density
        // change. Because the keyed pointerInput below depends on this list, gesture detection
        // restarts only then.
        val tiles = remember(nodes, width, height, colors, density) {
            // TILE_MIN_DP converted to pixels and squared becomes the fold threshold. For example,
            // 30dp at density 2 is 60px, which gives a minimum area of 3600px².
            val minTile = with(density) { TILE_MIN_DP.dp.toPx() }.toDouble()
            buildTiles(
                nodes = foldTail(
                    nodes.filter { it.count > 0 }.sortedByDescending { it.count },
                    canvasArea = width.toDouble() * height,
                    minTileArea = minTile * minTile,
                ),
                width = width.toFloat(),
                height = height.toFloat(),
                ds = colors,
            )
        }

        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(tiles) {
                    // The tap is resolved against the same tile list that is drawn. Reading
                    // onPickState at tap time calls the newest callback without restarting
                    // detection.
                    detectTapGestures { tap -> hit(tiles, tap)?.let(onPickState.value) }
                },
        ) {
            for (t in tiles) {
                // Shrinking every tile by half a dp on each side leaves a 1dp seam between
                // neighbours. Slivers that nearly vanish after this are skipped.
                val rect = t.rect.deflate(0.5.dp.toPx())
                if (rect.width <= 0.5f || rect.height <= 0.5f) continue
                // The 4dp corner is capped at a fifth of the short side, so thin tiles stay
                // rectangular. For example, a 10px-wide tile gets a 2px radius.
                val corner = minOf(TILE_CORNER_DP.dp.toPx(), minOf(rect.width, rect.height) / 5f)
                drawRoundRect(
                    color = t.fill,
                    topLeft = rect.topLeft,
                    size = rect.size,
                    cornerRadius = CornerRadius(corner),
                )
                // muted 块加虚线边框
                if (t.node.muted && rect.width > 12.dp.toPx() && rect.height > 12.dp.toPx()) {
                    // The dashed outline uses equal 3dp dash and gap lengths. It is drawn only
                    // when both sides exceed 12dp, so small muted tiles show just their fill.
                    val dash = 3.dp.toPx()
                    drawRoundRect(
                        color = t.ink.copy(alpha = 0.55f),
                        topLeft = rect.topLeft,
                        size = rect.size,
                        cornerRadius = CornerRadius(corner),
                        style = Stroke(
                            width = 1.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)),
                        ),
                    )
                }
                // 选中板块：底色粗描边 + 墨色细描边
                if (t.node.code == selected) {
                    // The wide background-coloured stroke goes first, and the narrow ink stroke is
                    // then drawn on top of it. This makes the selection ring stand out against
                    // neighbouring fills; swapping the two calls would hide the ink line.
                    drawRoundRect(
                        color = colors.bg,
                        topLeft = rect.topLeft,
                        size = rect.size,
                        cornerRadius = CornerRadius(corner),
                        style = Stroke(width = 3.5.dp.toPx()),
                    )
                    drawRoundRect(
                        color = colors.ink,
                        topLeft = rect.topLeft,
                        size = rect.size,
                        cornerRadius = CornerRadius(corner),
                        style = Stroke(width = 1.5.dp.toPx()),
                    )
                }
                // The label is drawn after all outlines so that the strokes never cover the text.
                drawLabel(t, rect, measurer)
            }
        }
    }
}

/**
 * This is a minimum side length in dp. foldTail compares each node's share of the canvas against
 * the square of it.
 */
private const val TILE_MIN_DP = 30 // 单块最小边长：面积低于其平方的尾部板块合并
private const val TILE_CORNER_DP = 4

// 块上文字只用两色：亮底用近黑，暗底用白。
private val TILE_INK_ON_LIGHT = Color(0xFF0A0A0A)
/**
 * shade picks between these two inks depending on whether the fill's luminance is above
 * INK_CROSSOVER.
 */
private val TILE_INK_ON_DARK = Color.White

/** 按降序排列的节点，把面积不足 [minTileArea] 的尾部（至少两项）合并成「其他 N 项」。 */
private fun foldTail(nodes: List<TreemapNode>, canvasArea: Double, minTileArea: Double): List<TreemapNode> {
    val total = nodes.sumOf { it.count.toDouble() }
    if (total <= 0.0 || canvasArea <= 0.0) return nodes
    // The input must already be in descending order, because takeWhile stops at the first node
    // below the threshold. For example, counts 50,30,10,5,5 on a 10000px² canvas with a 900px²
    // minimum give shares of 5000,3000,1000,500 and 500, so three nodes stay in the head.
    val head = nodes.takeWhile { it.count / total * canvasArea >= minTileArea }
    val tail = nodes.drop(head.size)
    // A tail of one node is left as is, because merging it alone would only rename it. In the
    // example above, the last two nodes become one node with count 10 and overflowItems 2.
    if (tail.size < 2) return nodes
    return head + TreemapNode(
        "\u2026",
        "其他 ${tail.size} 项",
        tail.sumOf { it.count },
        overflowItems = tail.size,
    )
}

/** 按申请量用 squarify 切分视口并配色。 */
private fun buildTiles(
    nodes: List<TreemapNode>,
    width: Float,
    height: Float,
    ds: DsColors,
): List<Tile> {
    // Nodes are sorted again here, so a merged overflow node whose summed count beats some head
    // nodes takes its rank by that sum. Both the rect order and the shading by rank rely on this
    // order.
    val nz = nodes.filter { it.count > 0 }.sortedByDescending { it.count }
    if (nz.isEmpty() || width <= 0f || height <= 0f) return emptyList()
    val rects = squarify(nz.map { it.count.toDouble() }, Rect(0f, 0f, width, height))
    if (rects.size != nz.size) return emptyList() // 切分数量不符时整图舍弃，避免错位配色
    // The background's luminance decides the theme direction, and targetLuminance then brightens
    // or darkens fills toward the top rank.
    val dark = luminanceOf(ds.bg) < 0.5
    // Hue and saturation are derived once per palette slot, because every node that shares a first
    // letter also shares the same base colour.
    val hueSatCache = HashMap<Int, Pair<Double, Double>>()
    val total = nz.size
    return nz.mapIndexed { index, node ->
        val slot = paletteIndex(node.code.firstOrNull(), ds.treemap.size)
        val (h, sHz) = hueSatCache.getOrPut(slot) {
            hueAndSaturation(ds.treemap[slot % ds.treemap.size])
        }
        // magnitude 按排名线性递减：首位 1，末位 0
        val magnitude = if (total > 1) 1.0 - index.toDouble() / (total - 1) else 1.0
        // Muted nodes keep their hue and rank brightness but drop to 45% of the slot's saturation.
        val (fill, ink) = shade(h, if (node.muted) sHz * 0.45 else sHz, magnitude, dark)
        Tile(node, rects[index], fill, ink)
    }
}

/** 标准 squarify 切分，返回与 values 等序等长的矩形。 */
private fun squarify(values: List<Double>, bounds: Rect): List<Rect> {
    val n = values.size
    if (n == 0 || bounds.width <= 0f || bounds.height <= 0f) return emptyList()
    val sum = values.sumOf { maxOf(it, 0.0) }
    if (sum <= 0.0) return emptyList() // 面积和必须为正
    // Values are rescaled so that the areas sum to the whole bounds. For example, a 200×100 box
    // with values summing to 100 gives 200px² per unit.
    val scale = (bounds.width.toDouble() * bounds.height.toDouble()) / sum
    val areas = values.map { maxOf(it, 0.0) * scale } // 像素面积
    val out = MutableList(n) { Rect.Zero } // 原序下标
    var start = 0
    // 当前行：[start, cursor) 已入行；areas[cursor] 待判入行或另起一行
    var cursor = 0
    var rowSum = 0.0
    var rowMin = Double.MAX_VALUE
    var rowMax = 0.0
    var rect = bounds
    // This lambda reads the var rect at each call, so after each laid-out row it measures the
    // shrunken leftover region.
    val shortest = { minOf(rect.width, rect.height).toDouble() }
    while (cursor < n) {
        val side = shortest()
        val area = areas[cursor]
        if (side <= 0.0) break // 剩余区域已无面积：余下各项一并放入当前行
        val mn = minOf(rowMin, area)
        val mx = maxOf(rowMax, area)
        // The first item of a row is always accepted. After that, an item joins the row only if
        // adding it does not raise the row's worst aspect ratio.
        val better = if (cursor == start) true else {
            worst(rowSum + area, mn, mx, side) <= worst(rowSum, rowMin, rowMax, side)
        }
        if (better) {
            rowSum += area
            rowMin = mn
            rowMax = mx
            cursor += 1
        } else {
            // The row is fixed and the rest of the layout continues in the returned leftover rect.
            // cursor is not advanced, so the rejected item is tried again as the first item of a
            // fresh row.
            rect = layout(areas, start until cursor, rowSum, rect, out)
            start = cursor
            rowSum = 0.0
            rowMin = Double.MAX_VALUE
            rowMax = 0.0
        }
    }
    // This lays out the final open row, which the loop never closes itself.
    if (start < n) layout(areas, start until n, rowSum, rect, out)
    return out
}

/** 行内最差长宽比（越小越方）。 */
private fun worst(sum: Double, rowMin: Double, rowMax: Double, side: Double): Double {
    // Degenerate input returns the maximum value, so any comparison treats such a row as worst.
    if (sum <= 0.0 || rowMin <= 0.0 || side <= 0.0) return Double.MAX_VALUE
    val s2 = sum * sum
    val w2 = side * side
    // A row with total area s on a side w has thickness s/w. The two terms are the aspect ratios
    // of its largest and smallest members. For example, on side 100 a single area of 5000 gives
    // max(2, 0.5) = 2, which is a 100×50 tile.
    return maxOf(w2 * rowMax / s2, s2 / (w2 * rowMin))
}

/** 把一行 [range] 沿矩形短边铺开，返回余下未切矩形。 */
private fun layout(
    areas: List<Double>,
    range: IntRange,
    sum: Double,
    free: Rect,
    into: MutableList<Rect>,
): Rect {
    if (range.isEmpty() || sum <= 0.0) return free
    // The row runs along the shorter side. For example, a 100×200 free region gets a row across
    // its top; with a row sum of 5000, the row is 50px thick.
    val horizontal = free.width <= free.height
    val side = (if (horizontal) free.width else free.height).toDouble()
    if (side <= 0.0) return free // 行零宽：原样返回
    val span = ((sum / side).toFloat()).let { minOf(it, if (horizontal) free.height else free.width) } // 行厚不超出剩余区域
    var cursor = if (horizontal) free.left else free.top
    for (i in range) {
        // Each member takes a share of the side proportional to its area. Members are placed in
        // index order, so the output list stays aligned with the values.
        val a = ((areas[i] / sum).toFloat()) * side.toFloat()
        into[i] = if (horizontal) {
            Rect(cursor, free.top, cursor + a, free.top + span)
        } else {
            Rect(free.left, cursor, free.left + span, cursor + a)
        }
        cursor += a
    }
    return if (horizontal) {
        // The leftover region starts below the row. maxOf keeps bottom from falling above top, so
        // the size is never negative.
        val t = free.top + span; Rect(free.left, t, free.right, maxOf(free.bottom, t))
    } else {
        val l = free.left + span; Rect(l, free.top, maxOf(free.right, l), free.bottom)
    }
}

/** 按部首字母取色槽：按 [SECTION_ORDER] 编号后对 slots 取余，其他字母取 0。 */
private fun paletteIndex(section: Char?, slots: Int): Int {
    if (section == null || slots <= 0) return 0
    // Letters are uppercased first, and letters outside SECTION_ORDER use slot 0. For example, 'g'
    // has index 6, which gives slot 2 with four slots.
    val i = SECTION_ORDER.indexOf(section.uppercaseChar())
    return if (i < 0) 0 else i % slots
}

/** 按色相、饱和度和 magnitude 求底色，并按底色亮度选字色。 */
private fun shade(hue: Double, sat: Double, magnitude: Double, dark: Boolean): Pair<Color, Color> {
    val yt = magnitude.coerceIn(0.0, 1.0)
    val (s, bright, y) = solve(hue, sat, targetLuminance(yt, dark))
    val (r, g, b) = hsbToRgb(hue, s, bright)
    val fill = Color(r.toFloat(), g.toFloat(), b.toFloat())
    // y is the actual luminance reached by solve, not the target, so the ink choice follows the
    // real fill.
    return fill to if (y > INK_CROSSOVER) TILE_INK_ON_LIGHT else TILE_INK_ON_DARK
}

/** 把 magnitude ∈[0,1] 按指数映射为目标亮度：暗色主题随 m 增亮，亮色主题随 m 变暗。 */
private fun targetLuminance(m: Double, dark: Boolean): Double =
    if (dark) {
        // At m=0 the target is 0.035, and at m=1 it is about 0.42.
        11.999999999999998.pow(m) * 0.035
    } else {
        // At m=0 the target is 0.8, and at m=1 it is 0.12.
        0.15.pow(m) * 0.8
    }

/** 参数 s ≤ 1 时饱和度取 t、明度取 s；s > 1 时明度满，饱和度随 s 降低。 */
private fun pSample(t: Double, s: Double): Pair<Double, Double> = if (s <= 1.0) t to s else t * max(2.0 - s, 0.0) to 1.0

/**
 * 二分求 HSB 色，使相对亮度逼近 [targetY]；返回（饱和度、明度、实际亮度）。
 */
private fun solve(hue: Double, chroma: Double, targetY: Double): Triple<Double, Double, Double> {
    var lo = 0.0
    var hi = 2.0 // 上界：pSample 在 2 时饱和度为 0
    // Twenty-four halvings shrink the interval [0,2] to about 1.2e-7.
    repeat(24) {
        val mid = (lo + hi) * 0.5
        val (t, s) = pSample(chroma, mid)
        if (luminanceOfHsb(hue, t, s) < targetY) lo = mid else hi = mid
    }
    val (t, s) = pSample(chroma, (lo + hi) * 0.5)
    return Triple(t, s, luminanceOfHsb(hue, t, s))
}

// 取颜色的 HSB 色相与饱和度（均为 0~1）
private fun hueAndSaturation(c: Color): Pair<Double, Double> {
    val r = c.red.toDouble()
    val g = c.green.toDouble()
    val b = c.blue.toDouble()
    val maxC = max(r, max(g, b))
    val delta = maxC - min(r, min(g, b))
    if (delta <= 0.0 || maxC <= 0.0) return 0.0 to 0.0
    // When the maximum is equal to r, red's branch wins; when it is equal to g, green's branch
    // wins over blue's. Adding 6 folds a negative red-sector hue into range. For example, pure red
    // gives 0, pure green gives 1/3 and pure blue gives 2/3.
    val h = when (maxC) {
        r -> ((g - b) / delta) + if (g < b) 6.0 else 0.0
        g -> 2.0 + (b - r) / delta
        else -> 4.0 + (r - g) / delta
    } / 6.0
    return h to (delta / maxC)
}

private fun hsbToRgb(h: Double, s: Double, b: Double): Triple<Double, Double, Double> {
    val ss = s.coerceIn(0.0, 1.0)
    val bb = b.coerceIn(0.0, 1.0)
    // The double modulo wraps negative hues before scaling to six sectors. For example, -0.25
    // becomes 0.75, which is sector 4.5.
    val hh = ((h % 1.0) + 1.0) % 1.0 * 6.0
    val i = floor(hh)
    val f = hh - i
    val p = bb * (1.0 - ss)
    val q = bb * (1.0 - f * ss)
    val t = bb * (1.0 - (1.0 - f) * ss)
    return when (i.toInt() % 6) {
        0 -> Triple(bb, t, p)
        1 -> Triple(q, bb, p)
        2 -> Triple(p, bb, t)
        3 -> Triple(p, q, bb)
        4 -> Triple(t, p, bb)
        else -> Triple(bb, p, q)
    }
}

/**
 * This applies the piecewise sRGB transfer curve that converts a 0–1 channel to linear light.
 */
private fun linear(c: Double): Double = if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)

/**
 * These weights add linear channels into relative luminance, with green counting most.
 */
private fun luminanceOfRgb(r: Double, g: Double, b: Double): Double =
    0.2126 * linear(r) + 0.7152 * linear(g) + 0.0722 * linear(b)

private fun luminanceOfHsb(hue: Double, s: Double, b: Double): Double {
    val (r, g, bb) = hsbToRgb(hue, s, b)
    return luminanceOfRgb(r, g, bb)
}

private fun luminanceOf(color: Color): Double = luminanceOfRgb(color.red.toDouble(), color.green.toDouble(), color.blue.toDouble())

/** 大块画名称与「代码 数量」，小块居中只画代码；放不下则不画。 */
private fun DrawScope.drawLabel(tile: Tile, rect: Rect, measurer: TextMeasurer) {
    val w = rect.width
    val h = rect.height
    // 太小的块不画字
    if (w < 40.dp.toPx() || h < 20.dp.toPx()) return
    // Wide tiles get more padding. A tile that is still too small after the padding shows no text.
    val pad = if (w >= 64.dp.toPx()) 8.dp else 5.dp
    val inset = rect.deflate(pad.toPx())
    if (inset.width <= 12.dp.toPx() || inset.height <= 10.dp.toPx()) return

    // Only tiles at least 64×42dp get the name and sub-line layout. Smaller tiles fall through to
    // a single centred code.
    if (w >= 64.dp.toPx() && h >= 42.dp.toPx()) {
        val name = tile.node.name?.takeUnless { it.isBlank() } ?: tile.node.code
        val fontSize = if (w >= 120.dp.toPx()) 13 else 11
        val titleStyle = TextStyle(color = tile.ink, fontSize = fontSize.sp, fontWeight = FontWeight.SemiBold)
        // 14dp at the bottom is kept for the sub-line. If not even one line of the name fits above
        // it, only the sub-line is drawn.
        fitLines(measurer, name, titleStyle, inset.width, inset.height - 14.dp.toPx())?.let { title ->
            drawText(title, topLeft = Offset(inset.left, inset.top))
        }
        val subText = when {
            // 合并块显示合计
            tile.node.overflowItems != null -> "合计 ${CnNumber.compact(tile.node.count)}"
            // 旧码加「旧」前缀
            tile.node.legacy -> "旧 ${tile.node.code} ${CnNumber.compact(tile.node.count)}"
            else -> "${tile.node.code} ${CnNumber.compact(tile.node.count)}"
        }
        val subStyle = TextStyle(
            color = tile.ink.copy(alpha = 0.72f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
        )
        val sub = measurer.measure(
            subText, subStyle, maxLines = 1, overflow = TextOverflow.Ellipsis,
            constraints = Constraints(maxWidth = inset.width.toInt().coerceAtLeast(0)),
        )
        // The sub-line is aligned to the bottom of the inset and is ellipsized to one line at the
        // inset width.
        drawText(sub, topLeft = Offset(inset.left, inset.bottom - sub.size.height))
        return
    }

    // 小块：合并块只显示合计数，其余显示代码
    val only = if (tile.node.overflowItems != null) CnNumber.compact(tile.node.count) else tile.node.code
    val onlyStyle = TextStyle(
        color = tile.ink.copy(alpha = 0.85f),
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Monospace,
    )
    val line = measurer.measure(only, onlyStyle, maxLines = 1)
    // The single line is not ellipsized, so a code wider than the inset is dropped rather than
    // cut.
    if (line.size.width > inset.width) return
    drawText(line, topLeft = Offset(inset.left + (inset.width - line.size.width) / 2f, inset.top + (inset.height - line.size.height) / 2f))
}

/** 按宽度排版，只保留高度放得下的行，截断时末行加省略号；一行都放不下返回 null。 */
private fun fitLines(
    measurer: TextMeasurer,
    text: String,
    style: TextStyle,
    maxWidth: Float,
    maxHeight: Float,
): TextLayoutResult? {
    if (maxWidth <= 0f || maxHeight <= 0f) return null
    val constrained = Constraints(maxWidth = maxWidth.toInt().coerceAtLeast(0))
    val full = measurer.measure(text, style, constraints = constrained)
    var fit = 0 // 装得下的前缀行数
    var line = 0
    // This counts the leading lines whose bottom edge still fits. For example, line bottoms of 16,
    // 32 and 48 with a maxHeight of 40 give fit = 2.
    while (line < full.lineCount && full.getLineBottom(line) <= maxHeight) {
        fit += 1
        line += 1
    }
    if (fit == 0) return null
    if (fit == full.lineCount) return full
    // The text is measured again with maxLines set to the fitted count, so the last kept line ends
    // in an ellipsis instead of being clipped.
    return measurer.measure(text, style, constraints = constrained, overflow = TextOverflow.Ellipsis, maxLines = fit)
}

/**
 * 命中检测：点在小块（短边 < 44dp）内直接命中；否则取 22dp 内中心最近的小块，再退回点中的块。
 */
private fun PointerInputScope.hit(tiles: List<Tile>, point: Offset): TreemapNode? {
    if (tiles.isEmpty()) return null
    val tapRadius = 44.dp.toPx()
    val maxRadius = 22.dp.toPx()
    val direct = tiles.firstOrNull { it.rect.contains(point) }
    // A tap that lands directly on a tile whose short side is under 44dp selects that tile at
    // once.
    if (direct != null && minOf(direct.rect.width, direct.rect.height) < tapRadius) return direct.node
    var best: Tile? = null
    var bestD = Float.MAX_VALUE
    for (t in tiles) {
        // Only small tiles are candidates. A tap on a large tile within 22dp of a small
        // neighbour's centre picks that neighbour.
        if (minOf(t.rect.width, t.rect.height) >= tapRadius) continue
        val d = hypot(point.x - t.rect.center.x, point.y - t.rect.center.y)
        if (d <= maxRadius && d < bestD) {
            bestD = d
            best = t
        }
    }
    // If no small tile is near, the tile under the tap is used, or null if the tap falls in a seam
    // or outside every tile.
    return (best ?: direct)?.node
}

// 部的取色顺序
private val SECTION_ORDER = listOf('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'Y')

/**
 * A fill whose luminance is above this value gets TILE_INK_ON_LIGHT; otherwise it gets white.
 */
private const val INK_CROSSOVER = 0.186 // 底色亮度高于此用深色字
