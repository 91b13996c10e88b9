package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun RosterEmptyState(onAdd: () -> Unit, onDiscovery: () -> Unit) {
    val c = DsTheme.colors
    // spacedBy with CenterVertically keeps block-sized gaps while centring the whole group
    // vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null description marks the icon as decorative, so screen readers skip it and read the
        // title.
        Icon(
            painter = painterResource(R.drawable.ic_target),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = c.ink3,
        )
        Text("还没有盯防对象", style = MaterialTheme.typography.titleSmall, color = c.ink2, fontWeight = FontWeight.SemiBold)
        Text(
            "关注的企业、订阅的领域、盯防的专利都会落在这里。搜一个主体就能盯上它，还能顺手看看同领域还有谁在做。",
            style = MaterialTheme.typography.bodySmall,
            color = c.ink3,
        )
        // Modifier order matters here. clip comes before background so the fill takes the pill
        // shape, and clickable comes before padding so the whole padded pill is the touch target.
        // RoundedCornerShape(50) means 50 percent corners, giving fully round ends.
        Text(
            "添加主体",
            style = MaterialTheme.typography.bodyMedium,
            color = c.ph,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(c.phDim)
                .clickable(onClick = onAdd)
                .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
        )
        // clickable sits outside padding, so the snug padding widens the tap area around this
        // plainer secondary link.
        Text(
            "去行业页逛逛",
            style = MaterialTheme.typography.bodyMedium,
            color = c.ph,
            modifier = Modifier.clickable(onClick = onDiscovery).padding(DsSpace.snug),
        )
    }
}

@Composable
private fun EmptyState(title: String, note: String, action: Pair<String, () -> Unit>? = null) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_target),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = c.ink3,
        )
        Text(title, style = MaterialTheme.typography.titleSmall, color = c.ink2, fontWeight = FontWeight.SemiBold)
        Text(note, style = MaterialTheme.typography.bodySmall, color = c.ink3)
        // With a null action, the state shows only the icon, title and note, with nothing to tap.
        if (action != null) {
            Text(
                action.first,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ph,
                modifier = Modifier.clickable(onClick = action.second).padding(DsSpace.snug),
            )
        }
    }
}
