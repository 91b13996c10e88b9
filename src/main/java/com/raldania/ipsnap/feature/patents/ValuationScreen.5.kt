package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.data.PatentValuationDto
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.placeholder
import java.util.Locale

// Header block: the title, the application number with its copy button, the
// score column with its percentile and distribution chart, and the price row.
@Composable
private fun HeaderBlock(
    dto: PatentValuationDto, appNumber: String, loading: Boolean,
    palette: DsColors, onCopied: () -> Unit,
) {
    // Read during composition because composition locals can't be read inside the onClick lambda.
    val context = LocalContext.current

    // 专利标题：最多三行截断，加载中显示占位
    val title = dto.title.orEmpty()

    // A null, empty or "--" title drops the Text entirely, so no skeleton shows for it even while
    // loading.
    if (title.isNotEmpty() && title != "--") {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = palette.ink,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.placeholder(loading, DsSkeleton.color, shape = DsSkeleton.corner),
        )
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = appNumber,
            style = DsText.identifier,
            color = palette.ink2,
            modifier = Modifier.placeholder(loading, DsSkeleton.color, shape = DsSkeleton.corner),
        )

        // Hidden while loading so the copy button never copies a number still under its
        // placeholder; onCopied runs only after the copy.
        if (!loading) {
            IconButton(onClick = { copyToClipboard(context, appNumber); onCopied() }) {
                Icon(
                    painter = painterResource(R.drawable.ic_copy),
                    contentDescription = "复制申请号", tint = palette.ph, modifier = Modifier.size(16.dp),
                )
            }
        }
        // Fills the rest of the row so the number and button stay left-aligned.
        Spacer(Modifier.weight(1f))
    }

    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(DsSpace.margin)) {
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.Start) {
            Text("专利评分", style = MaterialTheme.typography.labelMedium, color = palette.ink2)
            // The score uses two decimals with Locale.ROOT, so the separator is always '.', e.g.
            // 7.5 shows "7.50"; zero or negative shows "--".
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                // 评分 .stat 数字字重 + 字号
                Text(
                    text = if (dto.score > 0) "%.2f".format(Locale.ROOT, dto.score) else "--",
                    modifier = Modifier.placeholder(loading, DsSkeleton.color, shape = DsSkeleton.corner),
                    style = DsText.stat,
                    color = palette.ph,
                )
                Text("分", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
                    color = palette.ink, modifier = Modifier.padding(bottom = 2.dp))
            }
        }
        // Pushes the percentile column to the right edge.
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.End) {
            // With no percentile the line is omitted rather than shown empty.
            dto.scorePercentile?.let {
                SubtitleText("超越同领域", CnNumber.percentCompact(it),
                    modifier = Modifier.placeholder(loading, DsSkeleton.color, shape = DsSkeleton.corner))
            }
            // The chart is drawn only when a distribution exists and has counts.
            dto.scoreDistribution?.takeIf { it.counts.isNotEmpty() }?.let {
                ScoreDistributionChart(
                    it.counts, it.buckets, dto.score,
                    Modifier.width(120.dp).height(48.dp)
                        .placeholder(loading, DsSkeleton.color, shape = DsSkeleton.corner))
            }
        }
    }

    // 估算价值
    PriceRow(dto.estimatedValue, loading)
}
