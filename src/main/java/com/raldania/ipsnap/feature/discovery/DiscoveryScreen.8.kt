package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// The Breadcrumb composable draws the tappable path crumbs and an optional
// shortcut to the category list.
@Composable
private fun Breadcrumb(
    path: List<DiscoveryViewModel.Node>,
    onPop: (Int) -> Unit,
    onList: (() -> Unit)? = null,
) {
    val colors = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) with horizontal scrolling lets a long path scroll inside the leftover width,
        // so the list shortcut keeps its full size.
        Row(
            Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = DsSpace.margin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            Text(
                "全部",
                color = if (path.isEmpty()) colors.ink else colors.ph,
                fontWeight = if (path.isEmpty()) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.bodySmall,
                modifier = if (path.isEmpty()) Modifier else Modifier.clickable { onPop(0) },
            )
            path.forEachIndexed { index, node ->
                Text("›", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
                val last = index == path.lastIndex
                Text(
                    node.name?.let { "${node.code} $it" } ?: node.code,
                    color = if (last) colors.ink else colors.ph,
                    fontWeight = if (last) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    modifier = if (last) Modifier else Modifier.clickable { onPop(index + 1) },
                )
            }
        }
        // The shortcut is drawn only when a handler is given.
        if (onList != null) {
            Row(
                Modifier
                    .clickable(onClick = onList)
                    .heightIn(min = 44.dp)
                    .padding(horizontal = DsSpace.margin),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
            ) {
                Text("清单", color = colors.ph, style = MaterialTheme.typography.bodyMedium)
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_right),
                    contentDescription = "分类清单",
                    tint = colors.ph,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}
