/*
 * Renders a watch-page weekly digest as a Compose card: the entity name with a week cutoff label,
 * the hero count for this week with an optional change pill, a bar chart of the weekly series, an
 * optional headline, and dimension rows built from whichever page2–page4 sections are present.
 * Each composable reads DsTheme.colors once and passes the colors to its children.
 * DigestSkeletonCard draws placeholder blocks in roughly the same layout for use while data loads.
 * The private helpers at the end format the week string, the share percentages and the ratio
 * multipliers used in the rows.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.placeholder

import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.roundToLong

/**
 * 关注页周报卡：header / 本周柱状 / headline / 维度行。
 *
 * 环比存在时显示 DeltaPill；lastWeekCount 非空时再附"上周 N"。
 */
@Composable
fun WeeklyDigestCard(digest: WeeklyDigestResponse, modifier: Modifier = Modifier) {
    val colors = DsTheme.colors
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // 1) header —— 主体名 + 「本周纪要，公开件数」+ 截至日期
        Text(
            digest.entityName,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = colors.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Row(
            Modifier.padding(top = DsSpace.tight),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.Top,
        ) {
            Text("本周纪要，公开件数", style = MaterialTheme.typography.bodySmall, color = colors.ink3)
            // weekLabel shortens an eight-digit week such as "20260603" to a month/day cutoff and
            // returns any other value unchanged.
            Text(weekLabel(digest.week), style = MaterialTheme.typography.bodySmall, color = colors.ink3)
        }

        // 2) hero —— 大号本周件数
        Row(
            Modifier.fillMaxWidth().padding(top = DsSpace.row),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Bottom,
        ) {
            // alignByBaseline is available because this is a RowScope, so the large hero number
            // and the small unit "件" share one baseline despite their different text sizes.
            Text(
                digest.page1.thisWeekCount.toString(),
                style = DsText.hero,
                color = colors.ink,
                modifier = Modifier.alignByBaseline(),
            )
            Text("件", style = MaterialTheme.typography.bodyMedium, color = colors.ink2, modifier = Modifier.alignByBaseline())
            // The weighted spacer takes all leftover width, which pushes the delta pill and the
            // last-week count to the right edge.
            Spacer(Modifier.weight(1f))
            // 环比 delta + 上周对照
            digest.page1.changePct?.let { cp ->
                // changePct 是百分数（如 -12.5），DeltaPill 吃比率 → ÷ 100
                DeltaPill(ratio = cp / 100.0, modifier = Modifier.alignByBaseline())
                // The last-week count is nested inside the changePct block, so a null changePct
                // hides it even when lastWeekCount is present.
                digest.page1.lastWeekCount?.let { last ->
                    Text("上周 $last", style = DsText.numberSmall, color = colors.ink3, modifier = Modifier.alignByBaseline())
                }
            }
        }
        WeeklyBars(digest)

        // 3) 一句话主体判语（headline）
        if (digest.headline.isNotEmpty()) {
            // An empty headline removes the whole row, including the brand-colored lead bar.
            Row(
                Modifier.fillMaxWidth().padding(top = DsSpace.block),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalAlignment = Alignment.Top,
            ) {
                // 品牌色竖条当引导
                Box(
                    Modifier.width(3.dp).height(20.dp).clip(RoundedCornerShape(2.dp)).background(colors.ph),
                )
                Text(digest.headline, style = MaterialTheme.typography.bodyMedium, color = colors.ink2)
            }
        }

        // 4) 维度行（技术重心/团队/资本/法律/国际）
        DimensionRows(digest)
    }
}

/**
 * Maximum bar height in dp. It is also the height of the bar row, so the tallest week fills the
 * row exactly.
 */
private const val BAR_MAX_H = 52

// ── 本周柱状：竖向柱 + 末项高亮 ──

@Composable
private fun WeeklyBars(response: WeeklyDigestResponse) {
    val colors = DsTheme.colors
    val series = response.page1.weeklySeries
    // An empty series draws nothing, not even the top padding.
    if (series.isEmpty()) return
    // The maximum is floored at 1 so the height division below never divides by zero. For example,
    // counts [0, 0] give maxCount 1, and every bar falls back to the 3dp minimum.
    val maxCount = maxOf(series.maxOfOrNull { it.count } ?: 1, 1)
    Column(
        Modifier.fillMaxWidth().padding(top = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
    ) {
        Row(
            Modifier.fillMaxWidth().height(BAR_MAX_H.dp),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The last point is treated as the current week and is filled with the brand color,
            // while earlier weeks use a faded ink3.
            series.forEachIndexed { i, point ->
                val isLast = i == series.size - 1
                // Height uses integer math: count 5 with maxCount 20 gives 5*52/20 = 13dp. The 3dp
                // floor keeps zero-count weeks visible.
                Box(
                    Modifier
                        .weight(1f)
                        .height(maxOf(3, point.count * BAR_MAX_H / maxCount).dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isLast) colors.ph else colors.ink3.copy(alpha = 0.4f)),
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.Top) {
            // The label row repeats the bar row's weights and spacing so each cell sits under its
            // bar. Only the last label is visible; the transparent ones keep the columns aligned.
            series.forEachIndexed { i, _ ->
                Text(
                    "本周",
                    style = MaterialTheme.typography.labelMedium,
                    color = if (i == series.size - 1) colors.ink3 else Color.Transparent,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// ── 维度行：label 列 + 两级强调 ──

@Composable
private fun DimensionRows(response: WeeklyDigestResponse) {
    val colors = DsTheme.colors
    // Each section adds a row only when its data exists, so the rows always appear in this fixed
    // order with gaps closed.
    val rows = buildList<Pair<String, AnnotatedString>> {
        response.page2.theme?.let { theme ->
            add("技术重心" to buildAnnotatedString {
                withStyle(SpanStyle(color = colors.ink, fontWeight = FontWeight.SemiBold)) { append(theme.word + "  ") }
                // With prevShare 0.1 and currShare 0.339, this span and the next render "10.0% →
                // 33.9%".
                withStyle(SpanStyle(color = colors.ink2)) { append(pct(theme.prevShare) + " → ") }
                withStyle(SpanStyle(color = colors.ph, fontWeight = FontWeight.Bold)) { append(pct(theme.currShare)) }
                // The multiplier suffix is added only when the theme has a ratio: 12.6 becomes
                // "↑13 倍" and 2.34 becomes "↑2.3 倍".
                theme.ratio?.let { withStyle(SpanStyle(color = colors.ph)) { append("  ↑" + ratioText(it) + " 倍") } }
            })
        }
        // A team with an empty name is skipped, just like a null team.
        response.page3.team?.takeIf { it.name.isNotEmpty() }?.let { team ->
            add("团队异动" to buildAnnotatedString {
                withStyle(SpanStyle(color = colors.ink, fontWeight = FontWeight.SemiBold)) { append(team.name) }
                withStyle(SpanStyle(color = colors.ink2)) { append("，" + team.count + " 件，占 " + pct(team.share)) }
            })
        }
        // Only the first capital-operation entry is shown. The legal block below does the same.
        response.page3.ops.firstOrNull()?.let { op ->
            add("资本动作" to buildAnnotatedString {
                withStyle(SpanStyle(color = colors.ink, fontWeight = FontWeight.SemiBold)) { append("" + op.count + " 件") }
                withStyle(SpanStyle(color = colors.ink2)) { append(op.label) }
            })
        }
        response.page3.legal.firstOrNull()?.let { legal ->
            add("法律事件" to buildAnnotatedString {
                // Legal counts use the coral color, while every other leading span in these rows
                // uses ink.
                withStyle(SpanStyle(color = colors.coral, fontWeight = FontWeight.SemiBold)) { append("" + legal.count + " 件") }
                withStyle(SpanStyle(color = colors.ink2)) { append(legal.label) }
            })
        }
        response.page4.international?.let { intl ->
            add("国际布局" to buildAnnotatedString {
                withStyle(SpanStyle(color = colors.ink, fontWeight = FontWeight.SemiBold)) { append("" + intl.countryCount + " 个国／地区") }
                withStyle(SpanStyle(color = colors.ink2)) { append("，仅 PCT 路线") }
            })
        }
    }
    // With no rows, the section returns early, so no divider or padding is drawn.
    if (rows.isEmpty()) {
        return
    }
    Column(Modifier.fillMaxWidth().padding(top = DsSpace.block), verticalArrangement = Arrangement.Top) {
        // One hairline goes above the first row and one between each pair of rows. None goes after
        // the last row.
        Hairline()
        rows.forEachIndexed { i, (label, value) ->
            if (i > 0) Hairline()
            Row(
                Modifier.fillMaxWidth().padding(vertical = DsSpace.row),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                // The label column has a fixed 72dp width, so all values start at the same x
                // position. Both texts are clipped to one line with an ellipsis.
                Text(
                    label,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.ink3,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.width(72.dp),
                )
                Text(value, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun Hairline() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(DsTheme.colors.line))
}

@Composable
private fun DeltaPill(ratio: Double, modifier: Modifier = Modifier) {
    val colors = DsTheme.colors
    // A change smaller than 0.0005 in magnitude counts as flat. For example, changePct -0.04 gives
    // a ratio of -0.0004, which shows "持平". A changePct of -12.5 gives -0.125, which is formatted
    // by CnNumber.percent.
    val flat = ratio.absoluteValue < 0.0005
    // Any change that is not flat, up or down, takes the WATCHED tone color. The sign affects only
    // the text.
    val color = if (flat) colors.neutralText else DeltaTone.WATCHED.color
    val text = if (flat) "持平" else CnNumber.percent(ratio)
    // The pill background is the text color at 14% alpha, so the tint always matches the text
    // color.
    Text(
        text,
        style = DsText.numberSmall,
        fontWeight = FontWeight.SemiBold,
        color = color,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
    )
}

/**
 * A loading placeholder whose block sizes roughly follow the name, subtitle, hero, bars, headline
 * and dimension rows of WeeklyDigestCard.
 */
@Composable
fun DigestSkeletonCard() {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        SkeletonBlock(200.dp, 20.dp) // 企业名
        SkeletonBlock(130.dp, 12.dp) // 副标
        SkeletonBlock(90.dp, 34.dp) // hero 件数
        Row(
            Modifier.fillMaxWidth().height(52.dp),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.Bottom,
        ) {
            // These are fixed heights, all at most 52dp, so the placeholder bars fit inside the
            // 52dp row just as the real bars fit within BAR_MAX_H.
            listOf(28, 38, 46, 22, 44, 52, 30, 48).forEach { h ->
                Box(Modifier.weight(1f).height(h.dp).placeholder(true, DsSkeleton.color, 4.dp))
            }
        }
        SkeletonBlock(240.dp, 14.dp) // 判语
        // Three placeholder label/value pairs stand in for the dimension rows.
        repeat(3) {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block), verticalAlignment = Alignment.Top) {
                SkeletonBlock(64.dp, 12.dp)
                SkeletonBlock(140.dp, 12.dp)
            }
        }
    }
}

@Composable
private fun SkeletonBlock(w: Dp, h: Dp) {
    Box(Modifier.size(w, h).placeholder(true, DsSkeleton.color, DsSkeleton.corner))
}

// ── helpers ──

/** "20260603" → "截至 6/3"；非 8 位数字原样返回。 */
private fun weekLabel(week: String): String {
    // Any string that is not exactly eight digits is returned unchanged, so unexpected week
    // formats still display as is.
    if (week.length != 8 || !week.all { it.isDigit() }) return week
    // toIntOrNull drops the leading zeros, so "06" and "03" print as 6 and 3.
    val month = week.substring(4, 6).toIntOrNull() ?: return week
    val day = week.substring(6, 8).toIntOrNull() ?: return week
    return "截至 " + month + "/" + day
}

/** 百分比比例（0.339）→ "33.9%"。 */
private fun pct(v: Double): String = "%.1f%%".format(Locale.CHINA, v * 100.0)

/** 倍率：>= 10 取整，否则保留一位小数（%.1f）。 */
private fun ratioText(v: Double): String =
    if (v >= 10.0) v.roundToLong().toString() else "%.1f".format(Locale.CHINA, v)
