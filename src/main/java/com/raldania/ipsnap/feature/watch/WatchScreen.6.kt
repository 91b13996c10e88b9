/*
 * Renders one watch-roster row as a tappable card showing the display name, an alert-level chip
 * when the level is not AlertLevel.all, an optional one-line subtitle, and a trailing overflow
 * button. Tapping the card body runs onOpen. The overflow button opens a dropdown whose entries
 * come from the caller through menuItems. The only local state is the menuOpen flag: the button
 * sets it, and dismissal or the passed-in callback clears it.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.Pair

// A second version of the roster card: it reads the item directly (name, alert level, pulse
// subtitle). WatchScreen.kt builds the other version, which RivalListItemContent calls; this one
// stays out of the build (see src-excludes.txt).
@Composable
private fun RosterCard(
    f: WatchRosterItem,
    beat: WatchViewModel.Pulse?,
    onOpen: () -> Unit,
    menuItems: @Composable (dismiss: () -> Unit) -> Unit,
) {
    // Remembered per card, so the flag survives recomposition but resets to closed when the card
    // leaves composition.
    var menuOpen by remember { mutableStateOf(false) }
    // IconButton handles its own taps, so pressing the more button opens the menu rather than also
    // running onOpen.
    DsCard(onClick = onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column whatever width the button leaves, so long names
            // ellipsize instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(f.displayName, color = DsTheme.colors.ink, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // For AlertLevel.all only the name is shown. Any other level adds a spacer and
                    // a chip labelled by alertLevelLabel.
                    if (f.alertLevel != AlertLevel.all) {
                        Spacer(Modifier.width(DsSpace.snug))
                        TagChip(alertLevelLabel(f.alertLevel), DsTheme.colors.ink3)
                    }
                }
                // 按告警档位显示副标题
                val sub = rivalSubtitle(f, beat)
                // When rivalSubtitle returns null, both the spacer and the text are skipped, so
                // the card shrinks to the single name line.
                if (sub != null) {
                    Spacer(Modifier.height(DsSpace.space2))
                    Text(sub, style = PlottedStyles.tag, color = DsTheme.colors.ink3, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // Wrapping the button and menu in one Box anchors the dropdown to the button's
            // position.
            Box {
                IconButton(onClick = { menuOpen = true }) { Icon(painterResource(R.drawable.ic_more), contentDescription = "更多", modifier = Modifier.size(18.dp), tint = DsTheme.colors.ink3) }
                // 菜单项由调用方提供，传入的回调用于关闭菜单
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The remembered lambda stays the same across recompositions and writes
                    // through the menuOpen delegate, so calling it from any menu entry closes the
                    // menu.
                    menuItems(remember { { menuOpen = false } })
                }
            }
        }
    }
}
