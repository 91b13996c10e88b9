package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/** 节点 dashboard 的分区卡片：标题（可带说明）、判断文字和内容。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Section(title: String, verdict: String, redact: Boolean, hint: String? = null, content: @Composable () -> Unit) {
    DsGroup(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.cardX, vertical = DsSpace.cardY),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                Text(title, color = DsTheme.colors.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                    modifier = Modifier.placeholder(redact, DsSkeleton.color))
                if (hint != null) {
                    // The sheet's open flag lives inside the hint branch, so it is remembered per
                    // section and dropped when the hint becomes null.
                    var show by remember { mutableStateOf(false) }
                    Icon(Icons.Outlined.HelpOutline, null, tint = DsTheme.colors.ink3,
                        modifier = Modifier.size(14.dp).clickable { show = true })
                    if (show) ModalBottomSheet(onDismissRequest = { show = false }) {
                        Text(hint, modifier = Modifier.padding(20.dp), color = DsTheme.colors.ink, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            Text(
                text = verdict,
                modifier = Modifier.placeholder(redact, DsSkeleton.color),
                color = DsTheme.colors.ink2,
                style = MaterialTheme.typography.bodyMedium,
                lineHeight = 20.sp,
                maxLines = 4,
            )
            content()
        }
    }
}

/** 份额条：按 ratio 填充的彩色条。 */
@Composable
private fun ShareBar(ratio: Double, color: Color, height: Dp = 6.dp, redact: Boolean = false, modifier: Modifier = Modifier.fillMaxWidth()) {
    Box(modifier.height(height).clip(RoundedCornerShape(height)).background(DsSkeleton.color)) {
        // The 4% floor keeps a zero or tiny share visible as a short stub; ratio 0.0 still fills
        // 4% of the track, and anything above 1.0 fills it completely.
        Box(Modifier.fillMaxWidth(ratio.coerceIn(0.04, 1.0).toFloat()).fillMaxHeight()
            .clip(RoundedCornerShape(height)).background(color).placeholder(redact, DsSkeleton.color))
    }
}

/** 前五名申请人列表；份额条按第一名的份额归一。 */
@Composable
private fun TopApplicantsList(list: List<NodeSlice>, colors: DsColors, top: NodeSlice, redact: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // At most five rows are shown; only ranks 1 to 3 use the highlight color for the number
        // and bar.
        list.take(5).forEachIndexed { i, a ->
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), verticalAlignment = Alignment.Top) {
                Text(
                    "${i + 1}", modifier = Modifier.width(18.dp), color = if (i < 3) colors.ph else colors.ink3,
                    fontWeight = FontWeight.Black, style = DsText.numberSmall,
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            a.label,
                            modifier = Modifier.weight(1f).placeholder(redact, DsSkeleton.color),
                            color = colors.ink,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            "${CnNumber.exact(a.count)} 件",
                            modifier = Modifier.padding(start = DsSpace.row).placeholder(redact, DsSkeleton.color),
                            color = colors.ink3,
                            style = DsText.numberSmall,
                        )
                    }
                    // Bars are scaled against the top entry, not against 100%: with top.share
                    // 0.40, a share of 0.20 fills half the track. The 1e-4 floor avoids dividing
                    // by zero when the top share is 0, and a share larger than top's is clamped to
                    // a full bar by ShareBar.
                    ShareBar(a.share / maxOf(top.share, 1e-4), if (i < 3) colors.ph else colors.ph.copy(alpha = 0.55f), 5.dp, redact, Modifier.fillMaxWidth())
                }
            }
        }
    }
}

@Composable
private fun LegalSection(rows: List<NodeSlice>, redact: Boolean, verdict: String) {
    // An empty list draws no section at all.
    val top = rows.firstOrNull() ?: return
    val colors = DsTheme.colors
    // 优先取「有效」那一行，没有就退回第一行。
    val valid = rows.firstOrNull { it.label.contains("有效") } ?: top
    Section("法律健康度", verdict, redact) {
        LegalSectionBody(rows, redact, valid, colors)
    }
}

@Composable
private fun LegalSectionBody(rows: List<NodeSlice>, redact: Boolean, valid: NodeSlice, colors: DsColors) {
    DsSegmentedBar(
        modifier = Modifier.fillMaxWidth().height(10.dp),
        segments = rows.mapNotNull { s ->
            val c = when {
                s.label.contains("有效")  -> colors.ink
                s.label.contains("审中")  -> colors.ink3
                s.label.contains("失效")  -> colors.ph
                else                        -> return@mapNotNull null
            }
            DsSeg(s.label, s.share, c)
        }.ifEmpty { listOf(DsSeg("-", 1.0, colors.ink4)) },
    )
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.group)) {
        // The legend lists every row, including ones left out of the bar, which get the ink4
        // color.
        rows.forEach { s ->
            Legend(
                color   = when {
                    s.label.contains("有效")    -> colors.ink
                    s.label.contains("审中")    -> colors.ink3
                    s.label.contains("失效")    -> colors.ph
                    else                       -> colors.ink4
                },
                label   = CnNumber.exact(s.count) + " 件 · " + "%.0f%%".format(s.share * 100),
                colors  = colors,
            )
        }
    }
    when {
        // Bands are ≥0.85 good, ≥0.60 warning, otherwise bad; 0.60 itself falls in the warning
        // band. The text rounds to whole percent, so 0.849 prints 85% but still shows the warning.
        valid.share >= 0.85 -> Note("有效率 " + "%.0f%%".format(valid.share * 100) + "。对该节点发证数量的判断可靠性较好。",       Sev.Good, colors, redact)
        valid.share >= 0.60 -> Note("有效率 " + "%.0f%%".format(valid.share * 100) + "。节点内存在较多审中/失效专利，申请占比仅反映「发证了多少」，不代表「现在还活着多少」。", Sev.Warn, colors, redact)
        else                -> Note("有效率仅 " + "%.0f%%".format(valid.share * 100) + "。节点内大部分专利已失效或审中，上面占比排名仅作地位参考，不宜跟真实活跃度混为一谈。", Sev.Bad, colors, redact)
    }
}
