package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// A pill-shaped filter selector that opens a menu of options and reports
// the chosen one.
@Composable
private fun FilterMenu(
    text: String,
    selected: Boolean,
    options: List<Pair<String, String>>,
    onPick: (String) -> Unit,
) {
    val c = DsTheme.colors
    // Menu visibility lives only in this composition; it resets to closed if the filter leaves the
    // screen.
    var open by remember { mutableStateOf(false) }
    // The Box is the anchor for the DropdownMenu, so the menu opens at the pill's top-start corner
    // rather than elsewhere on screen.
    Box(contentAlignment = Alignment.TopStart) {
        // The selected flag only changes colors; the caller tracks which key is chosen.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (selected) c.phDim else c.neutralFill)
                .clickable { open = true }
                .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text, color = if (selected) c.ph else c.ink, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            Icon(painterResource(R.drawable.ic_chevron_right), null, modifier = Modifier.size(12.dp), tint = if (selected) c.ph else c.ink3)
        }
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
        ) {
            // Each pair is (key, label): the label is shown, only the key is passed to onPick. An
            // empty list opens an empty menu.
            options.forEach { (key, lbl) ->
                DropdownMenuItem(
                    text = { Text(lbl) },
                    onClick = { open = false; onPick(key) },
                )
            }
        }
    }
}
