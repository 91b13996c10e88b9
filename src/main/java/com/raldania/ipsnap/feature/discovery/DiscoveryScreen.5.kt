package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

private fun levelLabel(ui: DiscoveryViewModel.State): String =
    if (ui.axis == DiscoveryViewModel.Axis.STRNEW) {
        // The STRNEW axis has only two named levels.
        if (ui.path.isEmpty()) "门类" else "大类"
    } else {
        // Every depth from two down shares the deepest label.
        when (ui.path.size) {
            0 -> "部"
            1 -> "大类"
            else -> "小类"
        }
    }

// Share of `count` within its parent level, formatted as a percentage; "—" when it can't be computed.
private fun shareText(ui: DiscoveryViewModel.State, focusCode: String, count: Int): String {
    // If focusCode is one of the listed nodes, it is divided by its parent: the last path entry,
    // or axisTotal at the root. Otherwise the entry before the last path step is used, falling
    // back to axisTotal when the path is shorter than two.
    val denominator = if (ui.nodes.any { it.code == focusCode }) {
        ui.path.lastOrNull()?.count ?: ui.axisTotal
    } else if (ui.path.size >= 2) {
        ui.path[ui.path.size - 2].count
    } else {
        ui.axisTotal
    }
    // A zero denominator would make the division infinite, so both zero and negative inputs show
    // "—".
    if (denominator <= 0 || count <= 0) return "—"
    // For example, 30 of 120 gives "25.0%". The default locale decides the decimal separator.
    return "%.1f%%".format(count.toDouble() / denominator * 100)
}

@Composable
private fun Metric(label: String, value: String) {
    val c = DsTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        horizontalAlignment = Alignment.End,
    ) {
        Text(label, color = c.ink3, maxLines = 1, style = MaterialTheme.typography.labelSmall)
        Text(value, color = c.ink2, maxLines = 1, style = DsText.numberSmall)
    }
}

@Composable
private fun DashboardLink(onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .heightIn(min = 44.dp)
            .padding(horizontal = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("大屏", color = c.ph, style = MaterialTheme.typography.bodyMedium)
        // There is no content description because the text beside the icon already labels the
        // link.
        Icon(painterResource(R.drawable.ic_chevron_right), null, modifier = Modifier.size(14.dp), tint = c.ph)
    }
}
