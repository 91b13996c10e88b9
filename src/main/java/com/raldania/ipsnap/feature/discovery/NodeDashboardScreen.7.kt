/*
 * Provides two private building blocks for the node dashboard. Section wraps a bold title, an
 * optional help icon, a verdict line and caller-supplied content in a padded DsGroup card.
 * ShareBar draws a track with a coloured fill sized by a ratio. Both take a redact flag that is
 * passed to the placeholder modifier on their text or fill, so the layout is kept while that
 * modifier draws over it.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/** 节点 dashboard 的分区卡片：标题（可带说明）、判断文字和内容。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Section(title: String, verdict: String, redact: Boolean, hint: String? = null, content: @Composable () -> Unit) {
    // The outer padding spaces cards from the screen edges and from each other, and the inner
    // Column padding spaces content from the card edge.
    DsGroup(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.cardX, vertical = DsSpace.cardY),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // The title row holds the title and, when a hint is given, the help icon beside it.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                Text(title, color = DsTheme.colors.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                    modifier = Modifier.placeholder(redact, DsSkeleton.color))
                // With a null hint there is no icon, no sheet state and no sheet.
                if (hint != null) {
                    // The open or closed flag is remembered separately in each Section call that
                    // has a hint.
                    var show by remember { mutableStateOf(false) }
                    // The content description is null, so accessibility services get no label for
                    // this icon.
                    Icon(Icons.Outlined.HelpOutline, null, tint = DsTheme.colors.ink3,
                        modifier = Modifier.size(14.dp).clickable { show = true })
                    // The sheet is composed only while show is true, and dismissing it sets show
                    // back to false.
                    if (show) ModalBottomSheet(onDismissRequest = { show = false }) {
                        Text(hint, modifier = Modifier.padding(20.dp), color = DsTheme.colors.ink, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            // The verdict is capped at four lines, and no overflow style is set.
            Text(
                text = verdict,
                modifier = Modifier.placeholder(redact, DsSkeleton.color),
                color = DsTheme.colors.ink2,
                style = MaterialTheme.typography.bodyMedium,
                lineHeight = 20.sp,
                maxLines = 4,
            )
            // The caller's content goes last, below the verdict, with DsSpace.block spacing like
            // the other children.
            content()
        }
    }
}

/** 份额条：按 ratio 填充的彩色条。 */
@Composable
private fun ShareBar(ratio: Double, color: Color, height: Dp = 6.dp, redact: Boolean = false, modifier: Modifier = Modifier.fillMaxWidth()) {
    // The track is filled with the skeleton colour, and a corner radius equal to the height rounds
    // both ends.
    Box(modifier.height(height).clip(RoundedCornerShape(height)).background(DsSkeleton.color)) {
        // The fill width is ratio clamped to 0.04..1.0. A ratio of 0 still draws a 4% sliver, 0.5
        // fills half and 1.7 fills the whole track.
        Box(Modifier.fillMaxWidth(ratio.coerceIn(0.04, 1.0).toFloat()).fillMaxHeight()
            .clip(RoundedCornerShape(height)).background(color).placeholder(redact, DsSkeleton.color))
    }
}
