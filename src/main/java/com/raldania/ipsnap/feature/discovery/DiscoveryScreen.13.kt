/*
 * Renders the geography pane as a lazy list holding one AxisTopSection fixed to the GEO axis.
 * Region taps go back out through onSelect as DiscoveryViewModel.Node values built from the tapped
 * code and name plus a count taken from state.nodes. A manage-cities handler is passed in only
 * when both a caller flag and a database-scope check allow it.
 */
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
    // Remembered across recompositions of GeoPane; it starts false and is set true only by the
    // manage-cities handler below.
    var cityPickerOpen by remember { mutableStateOf(false) }
    LazyColumn {
        item {
            // No codes are marked selected and there is no primary action; a tapped code missing
            // from state.nodes gives a node with count 0.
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
                onManageCities = if (manageCities && state.dbScope.isChina) {
                    { cityPickerOpen = true }
                } else {
                    // Null whenever manageCities is false or dbScope.isChina is false, so
                    // AxisTopSection then gets no manage-cities handler.
                    null
                },
            )
        }
    }
}
