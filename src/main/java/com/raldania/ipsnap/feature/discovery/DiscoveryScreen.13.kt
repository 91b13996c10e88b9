package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun GeoPane(
    response: DiscoveryOverviewResponse,
    state: DiscoveryViewModel.State,
    manageCities: Boolean,
    onSelect: (DiscoveryViewModel.Node?) -> Unit,
) {
    var cityPickerOpen by remember { mutableStateOf(false) }
    LazyColumn {
        item {
            // No region codes are marked as selected in this pane.
            AxisTopSection(
                response = response,
                axis = DiscoveryAxisKind.GEO,
                selectedCodes = emptySet(),
                onPrimaryAction = null,
                onSelectNode = { code, name ->
                    // Reuse the count already known for this region, if any.
                    val count = state.nodes.firstOrNull { it.code == code }?.count ?: 0
                    onSelect(DiscoveryViewModel.Node(code, name, count))
                },
                modifier = Modifier.padding(top = DsSpace.section),
                onManageCities = if (manageCities == state.dbScope.isChina) {
                    { cityPickerOpen = true }
                } else {
                    null
                },
            )
        }
    }
}

@Composable
private fun CityDrillEntry(onClick: () -> Unit) {
    val c = DsTheme.colors
    // Clickable comes before padding, so the padding is part of the touch area and a tap anywhere
    // across the full-width row calls onClick.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icons here pass a null content description, so accessibility services skip them and read
        // only the text.
        Icon(
            painterResource(R.drawable.ic_list_alt),
            null,
            Modifier.size(16.dp),
            tint = c.ph,
        )
        Text(
            "看省内各市",
            color = c.ph,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The 50 in RoundedCornerShape is a percentage, so both ends of the badge are fully
        // rounded. Clip and border come before padding, so the text sits inside the outline.
        Text(
            "实时查询",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .border(0.5.dp, c.line, RoundedCornerShape(50))
                .padding(horizontal = DsSpace.snug, vertical = 1.dp),
            color = c.ink3,
            style = DsText.identifier,
        )
        // The weighted spacer takes the leftover width and pushes the chevron to the right edge.
        // spacedBy still adds a snug gap on each side of it.
        Spacer(Modifier.weight(1f))
        Icon(
            painterResource(R.drawable.ic_chevron_right),
            null,
            Modifier.size(14.dp),
            tint = c.ink3,
        )
    }
}
