package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Roster card: either a custom body or a title row with an optional tag,
// followed by optional subtitle and note lines. A long press opens the menu.
@Composable
private fun RosterCard(
    title: String,
    subtitle: String?,
    badge: Pair<String, Color>?,
    onClick: (() -> Unit)?,
    menu: @Composable (close: () -> Unit) -> Unit,
    note: String? = null,
    body: (@Composable () -> Unit)? = null,
) {
    val ds = DsTheme.colors
    // This flag is also the menu's expanded state. A long press sets it and dismissal clears it.
    var longPressed by remember { mutableStateOf(false) }
    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(DsRadius.card))
                .background(ds.sur)
                .then(
                    if (onClick != null) {
                        Modifier.combinedClickable(
                            onClick = onClick,
                            onLongClick = { longPressed = true },
                        )
                    } else {
                        // Without a click handler the card still needs combinedClickable so a long
                        // press opens the menu; the indication is null so a tap, which does
                        // nothing, shows no ripple.
                        Modifier.combinedClickable(
                            onClick = {},
                            onLongClick = { longPressed = true },
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        )
                    },
                )
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // A custom body replaces the title row, subtitle and note entirely, so title, badge,
            // subtitle and note go unused when body is set.
            if (body != null) {
                body()
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                ) {
                    // weight(1f) lets the title take the leftover width and ellipsize on one line,
                    // so the tag chip always keeps its space.
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        color = ds.ink,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    badge?.let { (text, color) ->
                        TagChip(text, color)
                    }
                }
                subtitle?.let {
                    Text(
                        text = it,
                        color = ds.ink3,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                note?.let {
                    Text(
                        text = it,
                        color = ds.ink3,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // The menu sits in the same Box as the card so it anchors to the card.
        DropdownMenu(
            expanded = longPressed,
            onDismissRequest = { longPressed = false },
        ) {
            // Items receive a close callback so choosing one can dismiss the menu by resetting
            // longPressed.
            menu { longPressed = false }
        }
    }
}
