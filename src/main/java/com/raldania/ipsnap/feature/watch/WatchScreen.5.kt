package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

// Tappable card with a title, an application number line, an optional tag chip,
// and a dropdown menu opened by a long press.
@Composable
private fun PatentCard(
    title: String,
    patentAn: String,
    chip: Pair<String, Color>?,
    onClick: () -> Unit,
    menu: @Composable (onDismiss: () -> Unit) -> Unit
) {
    val c = DsTheme.colors
    // 롱프레스 컨텍스트 메뉴
    var menuOpen by remember { mutableStateOf(false) }
    // The Box holds both the card and the menu so the dropdown is anchored to this card's position
    // rather than the screen.
    Box {
        // Clip comes before background and click handling so the fill and the press ripple both
        // keep the rounded corners.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(c.sur)
                .combinedClickable(onClick = onClick, onLongClick = { menuOpen = true })
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight)
        ) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = c.ink,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.CenterVertically) {
                Text(patentAn, style = DsText.identifier, color = c.ink3, maxLines = 1)
                // The weighted spacer pushes the chip to the row's end; with no chip, the number
                // alone stays at the start.
                Box(Modifier.weight(1f))
                if (chip != null) TagChip(chip.first, chip.second)
            }
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // Menu items get this callback and must call it after acting, or the menu stays open.
            menu { menuOpen = false }
        }
    }
}
