/*
 * Two stateless Compose pieces for member screens: a section header row and a segmented selector.
 * Both take their colors from DsTheme and their spacing and radii from DsSpace and DsRadius. The
 * caller owns the selected value and gets taps back through callbacks, so nothing here is
 * remembered between recompositions.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 액센트 바 + 섹션 타이틀 + 선택적 액션 링크 한 줄. */
@Composable
fun MemberSectionHeader(
    title: String,
    tint: Color,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val c = DsTheme.colors
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Accent bar 4 by 16 dp; RoundedCornerShape(50) means 50 percent, so the short ends become
        // full semicircles.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(50))
                .background(tint),
        )
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = c.ink,
        )
        // Zero-height spacer with weight(1f) takes the leftover width and pushes the action to the
        // trailing edge; spacedBy still adds gaps around it.
        Box(modifier = Modifier.weight(1f))
        // Both must be non-null: a label without a callback, or the reverse, hides the link
        // entirely.
        if (actionLabel != null && onAction != null) {
            // Clipping before clickable keeps the ripple inside the pill shape, and clickable
            // before heightIn and padding makes the whole padded area of at least 44 dp tappable.
            Row(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .clickable(onClick = onAction)
                        .heightIn(min = 44.dp)
                        .padding(horizontal = DsSpace.snug),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(actionLabel, style = MaterialTheme.typography.bodyMedium, color = tint)
                // Null description because the label text beside it already names the action.
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_right),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = tint,
                )
            }
        }
    }
}

/**
 * Each option is a (value, label) pair, and selection is matched on value. If selected matches no
 * value, no segment is highlighted; if values repeat, every matching segment is highlighted.
 */
@Composable
fun MemberSegmented(
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(DsRadius.tag))
                .background(c.sur2)
                .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for ((value, label) in options) {
            val selectedState = value == selected
            // weight(1f) splits the track width equally, so three options each get a third after
            // the 3 dp gaps. Inner corners use a radius 2 dp smaller than the track's.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(DsRadius.tag - 2.dp))
                        .background(if (selectedState) c.sur else Color.Transparent)
                        .clickable { onSelect(value) }
                        .heightIn(min = 36.dp)
                        .padding(horizontal = DsSpace.snug, vertical = DsSpace.snug),
                contentAlignment = Alignment.Center,
            ) {
                // A single line keeps every segment the same height; longer labels are cut off
                // instead of wrapping.
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (selectedState) c.ink else c.ink2,
                    fontWeight = if (selectedState) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                )
            }
        }
    }
}
