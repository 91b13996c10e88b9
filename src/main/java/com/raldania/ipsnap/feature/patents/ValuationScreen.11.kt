package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/** 转移候选行:序号 ≤3 用 ph 色强调;pointText 为 "--" 时不显示要点行 */
@Composable
private fun TransferRow(index: Int, name: String, simText: String, pointText: String, redact: Boolean) {
    val colors = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "$index",
            style = DsText.numberSmall,
            fontWeight = FontWeight.SemiBold,
            color = if (index <= 3) colors.ph else colors.ink2,
            modifier = Modifier
                .width(28.dp)
                .placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = name,
                color = colors.ink,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            )
            // Only the exact "--" string hides the key-point line; every other value, including
            // blank text, still renders it.
            if (pointText != "--") {
                Text(
                    text = pointText,
                    color = colors.ink2,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                )
            }
        }
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = simText,
                color = colors.ph,
                style = DsText.number,
                modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            )
            // The label has no placeholder, so it stays readable while the row is redacted.
            Text(
                text = "相似度",
                color = colors.ink2,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun TransferMockTable(tier: String, onUpgrade: () -> Unit) {
    val colors = DsTheme.colors
    val rows = listOf(
        Triple("华为技术有限公司", "87.6%", "技术问题"),
        Triple("腾讯科技(深圳)有限公司", "85.2%", "技术效果"),
        Triple("阿里巴巴(中国)网络技术", "82.4%", "技术手段"),
        Triple("北京字节跳动科技有限公司", "79.6%", "技术问题"),
        Triple("百度在线网络技术(北京)", "76.1%", "技术效果"),
    )
    // The redact flag comes from MemberVeilBox and is passed through to every row.
    MemberVeilBox(tier, onUpgrade) { redact ->
        transferMockTableRows(colors, rows, redact)
    }
}
