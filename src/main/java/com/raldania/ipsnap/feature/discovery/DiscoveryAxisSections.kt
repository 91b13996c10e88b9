package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.DiscoveryAxisTop
import com.raldania.ipsnap.generated.model.DiscoveryBlockRow
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Maximum number of segment rows StrnewSegmentsSection shows, and also the threshold for its "全部"
 * link, which appears only when there are more rows than this.
 */
internal const val STRNEW_SEGMENTS_COLLAPSED = 6
/**
 * Body text of the info dialog on the segments header; it tells the reader that one patent can
 * fall into several categories, so per-category counts can add up to more than the patent total.
 */
internal const val STRNEW_SEGMENT_PROVENANCE = "出自《战略性新兴产业分类》，是政策文件对每个细分类目「主要产品和服务」的原文描述。一件专利可命中多个类目，各类件数加起来大于专利总数。"

/** 轴排行区：数据行 + 轴脚注 + 结论行 */
@Composable
internal fun AxisTopSection(
    overview: DiscoveryOverviewResponse,
    axis: DiscoveryAxisKind,
    subscribedTech: Set<String>,
    highlightCode: String?,
    onOpenNode: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    onAll: (() -> Unit)? = null,
) {
    val colors = DsTheme.colors
    // dbScope 缺省按国内库处理
    val cn = (overview.meta.dbScope ?: "cn") == "cn"
    // 仅国内库可订阅
    val subscribable = axis.isSubscribable && cn
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // The title depends on the cn scope; a null onAll leaves the header without its "全部" link.
        DiscoverySectionHeader(title = axis.topTitle(cn), onAll = onAll)
        // Only the first six nodes are shown, ranked from 1. A row counts as subscribed only when
        // the axis is subscribable in the domestic scope and has a subscribeTaxonomy T, and the
        // key "T:code" is in subscribedTech. A null taxonomy makes the let return null, which is
        // not equal to true, so the row shows as not subscribed.
        overview.axisTop.take(6).forEachIndexed { index, node ->
            AxisTopRow(
                rank = index + 1,
                code = node.code,
                name = node.name,
                pubCount = node.pubCount,
                yoy = node.yoy,
                series = node.series,
                subscribed = subscribable && axis.subscribeTaxonomy
                    ?.let { "$it:${node.code}" in subscribedTech } == true,
                highlighted = node.code == highlightCode,
                onClick = { onOpenNode(node.code, node.name) },
            )
        }
        // 非国内库的地理轴：显示覆盖范围脚注
        if (axis == DiscoveryAxisKind.GEO && !cn) {
            // Null or blank coverage text produces no footnote.
            overview.meta.coverage?.takeIf { it.isNotBlank() }?.let {
                Text(it, Modifier.padding(horizontal = DsSpace.margin), colors.ink3, style = MaterialTheme.typography.labelSmall)
            }
        }
        // 说明用琥珀，结论用 ph
        overview.meta.note?.takeIf { it.isNotBlank() }?.let { Verdict(it, amber = true) }
        // The amber meta note is drawn above the axis verdict; each is skipped when null or blank.
        overview.verdicts.axisTop?.takeIf { it.isNotBlank() }?.let { Verdict(it) }
    }
}

@Composable
private fun AxisTopRow(
    rank: Int,
    code: String,
    name: String,
    pubCount: Int,
    yoy: Double?,
    series: List<Int>,
    subscribed: Boolean,
    highlighted: Boolean,
    onClick: () -> Unit,
) {
    val colors = DsTheme.colors
    // 高亮行加底色与描边
    val bg = if (highlighted) {
        Modifier.clip(androidx.compose.foundation.shape.RoundedCornerShape(DsRadius.tag))
            .background(colors.phDim)
            .border(1.dp, colors.ph.copy(0.5f), androidx.compose.foundation.shape.RoundedCornerShape(DsRadius.tag))
    } else Modifier
    // a11y：排名+名称+件数一句读出纯视觉的排名/趋势
    val subDesc = if (subscribed) "，已订阅" else ""
    // The row is clickable across its full width, including the margin padding. mergeDescendants
    // makes TalkBack read the row as the single description below. The highlight background is
    // applied after the outer padding, so the tinted box sits inside the margins, and the extra
    // inner padding keeps the text clear of the border.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).semantics(mergeDescendants = true) {
            // Reads as rank, name and code in brackets (or just the code when the name equals it),
            // then ", 已订阅" if subscribed, then CnNumber.exact of the count plus "件". When yoy is
            // non-null it adds yoyText, so rank 2 with yoy 12.6 ends in "同比▲13%".
            contentDescription = "第 $rank 位 ${if (name != code) "$name（$code）" else code}$subDesc，" +
                "${CnNumber.exact(pubCount)} 件${yoy?.let { "，同比${yoyText(it)}" } ?: ""}"
        }.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug).then(bg).then(if (highlighted) Modifier.padding(horizontal = DsSpace.snug, vertical = DsSpace.tight) else Modifier),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.CenterVertically) {
                // When the name equals the code the name is left out, so the code line below does
                // not repeat it.
                if (name != code) {
                    // 名称单行截断，代码另起一行显示
                    Text(name, Modifier.weight(1f, fill = false), colors.ink, fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium, maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                }
                if (subscribed) {
                    Icon(
                        painter = painterResource(R.drawable.ic_target_filled),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = colors.ph,
                    )
                }
            }
            // The code is always shown on its own line, under the name or on its own.
            Text(code, style = DsText.identifier, color = colors.ink3, maxLines = 1)
        }
        // An empty series draws no sparkline; Sparkline itself also draws nothing for a single
        // point.
        if (series.isNotEmpty()) {
            Sparkline(values = series, modifier = Modifier.width(54.dp).height(26.dp))
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(CnNumber.compact(pubCount), style = DsText.numberSmall, color = colors.ink)
            // No yoy text is drawn when yoy is null. Zero counts as growth and is drawn in ph;
            // negative values use coral.
            yoyText(yoy)?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelSmall,
                    color = if ((yoy ?: 0.0) >= 0) colors.ph else colors.coral,
                )
            }
        }
        Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(12.dp), colors.ink3)
    }
}

/**
 * The arrow shows the sign and the magnitude is rounded: 12.4 gives "▲12%", -3.6 gives "▼4%" and
 * 0.0 gives "▲0%".
 */
private fun yoyText(yoy: Double?): String? =
    yoy?.let { "${if (it >= 0) "▲" else "▼"}${abs(it).roundToInt()}%" }

/** 迷你趋势线，少于两个点时不绘制 */
@Composable
internal fun Sparkline(values: List<Int>, modifier: Modifier = Modifier) {
    val color = DsTheme.colors.ph
    // With fewer than two points no Canvas is emitted at all, which also keeps step below from
    // dividing by zero.
    if (values.size < 2) return
    Canvas(modifier) {
        val min = values.min().toFloat()
        val max = values.max().toFloat()
        // A flat series has range 0, so it falls back to 1. Every v - min is then 0 and all points
        // lie on the bottom line.
        val range = (max - min).takeIf { it > 0 } ?: 1f
        val step = size.width / (values.size - 1)
        val path = Path()
        values.forEachIndexed { i, v ->
            val y = size.height - 1f - (v - min) / range * (size.height - 2f)
            if (i == 0) path.moveTo(i * step, y) else path.lineTo(i * step, y)
        }
        drawPath(
            path,
            color,
            style = Stroke(width = 1.5f.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}

@Composable
internal fun DiscoverySectionHeader(
    title: String,
    lead: String? = null,
    info: String? = null,
    onAll: (() -> Unit)? = null,
) {
    val colors = DsTheme.colors
    // Dialog visibility is local to this header. With a null info neither the icon nor the dialog
    // appears.
    var showInfo by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = colors.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        if (info != null) {
            // The 48dp box gives the 16dp icon a larger tap target.
            Box(
                Modifier
                    .size(48.dp)
                    .clickable { showInfo = true },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_info),
                    "口径说明",
                    Modifier.size(16.dp),
                    colors.ink3,
                )
            }
        }
        lead?.let { Text(it, color = colors.ink3, maxLines = 1, style = MaterialTheme.typography.labelSmall) }
        // This weighted spacer pushes the "全部" link to the right edge.
        Box(Modifier.weight(1f))
        if (onAll != null) {
            // The pill clip shapes the click ripple, and the 44dp minimum height enlarges the tap
            // area.
            Row(
                Modifier
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                    .clickable(onClick = onAll)
                    .heightIn(min = 44.dp)
                    .padding(horizontal = DsSpace.snug),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("全部", color = colors.ph, style = MaterialTheme.typography.bodyMedium)
                Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(14.dp), colors.ph)
            }
        }
    }
    // The dialog is emitted outside the Row. Both dismissing it and the confirm button reset
    // showInfo.
    if (showInfo && info != null) {
        AlertDialog(
            onDismissRequest = { showInfo = false },
            confirmButton = { TextButton(onClick = { showInfo = false }) { Text("知道了") } },
            title = { Text(title) },
            text = { Text(info) },
        )
    }
}

/** 结论行：左侧 2dp 竖线，amber 为琥珀色，否则为 ph */
@Composable
internal fun Verdict(
    text: String,
    amber: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    val bar = if (amber) colors.amber else colors.ph
    Row(
        modifier.fillMaxWidth().padding(horizontal = DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.Top,
    ) {
        // The bar has no content and only a minimum height, so it stays 16dp tall at the top even
        // when the text wraps onto several lines.
        Box(Modifier.width(2.dp).heightIn(min = 16.dp).background(bar))
        Text(text, color = colors.ink2, style = MaterialTheme.typography.bodySmall)
    }
}

/** 战略新兴「细分领域」段：最多显示 6 类，更多时经「全部」进入。 */
@Composable
internal fun StrnewSegmentsSection(
    rows: List<DiscoveryBlockRow>,
    onAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        // The lead text counts every row, even though at most six are listed below.
        DiscoverySectionHeader(
            title = "细分领域",
            lead = "${rows.size} 类 · 按件数",
            info = STRNEW_SEGMENT_PROVENANCE,
            onAll = if (rows.size > STRNEW_SEGMENTS_COLLAPSED) onAll else null,
        )
        // take returns every row when there are fewer than the cap.
        val shown = rows.take(STRNEW_SEGMENTS_COLLAPSED)
        shown.forEach { row -> StrnewSegmentRow(row) }
    }
}

@Composable
internal fun StrnewSegmentRow(row: DiscoveryBlockRow) {
    val colors = DsTheme.colors
    val rowKey = row.seq
    // The expanded state is keyed by seq, so a row with a different seq starts collapsed again.
    var expanded by remember(rowKey) { mutableStateOf(false) }
    // A null label is shown as a dash; a null pubCount below is shown the same way.
    val name = row.label ?: "—"
    // The 全文/收起 toggle appears only for labels longer than 48 characters; otherwise the label
    // stays capped at three lines.
    val longText = name.length > 48
    Column(Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
            verticalAlignment = Alignment.Top) {
            Text(name, Modifier.weight(1f), color = colors.ink,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = if (expanded) Int.MAX_VALUE else 3,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
            // The fixed 54dp width keeps the counts aligned in one column across rows.
            Text(row.pubCount?.let { CnNumber.compact(it) } ?: "—",
                Modifier.width(54.dp), color = colors.ink2, style = DsText.numberSmall)
        }
        if (longText) {
            // 超长描述点「全文」展开，点「收起」合回
            Text(if (expanded) "收起" else "全文",
                Modifier.clickable { expanded = !expanded }.padding(vertical = DsSpace.tight),
                color = colors.ph, style = MaterialTheme.typography.labelLarge)
        }
    }
}
