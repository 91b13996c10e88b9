package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.placeholder

// Selectable card for one membership tier: tier name, yearly price, badge and feature list.
@Composable
private fun TierCard(
    pitch: TierPitch,
    selected: Boolean,
    priceText: String,
    price: Double,
    loading: Boolean,
    onClick: () -> Unit,
) {
    val c = DsTheme.colors
    val tierInk = tierInk(pitch.code)
    val onTierInk = onTierInk()

    // Clipping comes before the border and click so the header colour and the ripple stay inside
    // the rounded corners. fillMaxHeight lets cards placed side by side stretch to the tallest
    // one.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .clip(RoundedCornerShape(DsRadius.card))
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) tierInk else c.line,
                shape = RoundedCornerShape(DsRadius.card),
            )
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 顶部等级色头部 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(tierInk)
                .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The crown is decorative, and the tier code beside it carries the meaning.
            Icon(
                painter = painterResource(R.drawable.ic_crown),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = onTierInk,
            )
            Text(
                text = pitch.code.uppercase(),
                color = onTierInk,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium,
            )
            // This weighted box takes the spare width and pushes the selection icon to the
            // trailing edge.
            Box(Modifier.weight(1f))
            // The state text is the icon's content description, because the check or empty circle
            // is the only on-screen sign of selection. The unselected circle is dimmed to 55%
            // alpha.
            val indicator = if (selected) "已选中" else "未选中"
            Icon(
                painter = painterResource(
                    if (selected) R.drawable.ic_check_circle_filled else R.drawable.ic_circle,
                ),
                contentDescription = indicator,
                modifier = Modifier.size(22.dp),
                tint = if (selected) onTierInk else onTierInk.copy(alpha = 0.55f),
            )
        }
        // ── 底部正文 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.sur)
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // While loading, the placeholder skeleton covers the price text. One line keeps
                // the large stat figure from wrapping.
                Text(
                    text = priceText,
                    modifier = Modifier.placeholder(loading, c.skeleton),
                    color = tierInk,
                    maxLines = 1,
                    style = DsText.stat,
                )
                // The bottom padding lifts the small "/年" suffix off the row's bottom edge, since
                // the row aligns children to the bottom beside the much taller price.
                Text(
                    text = "/年",
                    modifier = Modifier.padding(start = 1.dp, bottom = 3.dp),
                    color = c.ink3,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // An empty badge string means no chip is drawn at all.
            val badge = badgeText(pitch, price)
            if (badge.isNotEmpty()) {
                Text(
                    text = badge,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(tierInk.copy(alpha = 0.12f))
                        .padding(horizontal = DsSpace.row, vertical = 2.dp),
                    color = tierInk,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
                horizontalAlignment = Alignment.Start,
            ) {
                pitch.features.forEach { feature ->
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The 2dp top padding lines the 14dp icon up with the first line of text.
                        // The row aligns to the top, so a wrapping feature keeps its icon beside
                        // its first line.
                        Icon(
                            painter = painterResource(R.drawable.ic_check_circle),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(14.dp),
                            tint = tierInk,
                        )
                        Text(
                            text = feature,
                            color = c.ink2,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
