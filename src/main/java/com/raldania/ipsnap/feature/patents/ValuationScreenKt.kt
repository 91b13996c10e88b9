/*
 * Two stateless composables fill a list area when it has nothing to show: one for a failed load
 * with a tappable retry pill, one for an empty result with a caller-supplied icon and title. Both
 * take colors from DsTheme, fill the width with a 320dp minimum height and center their children;
 * the caller's onRetry lambda handles retry.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** Centered failure message with a pill-shaped retry action. */
@Composable
internal fun FailureState(text: String, onRetry: () -> Unit) {
    val colors = DsTheme.colors
    // The 320dp minimum height with CenterVertically spacing keeps the group centered even when
    // the parent is short.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 320.dp)
            .padding(horizontal = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description marks the icon as decorative, since the text beside it
        // carries the meaning.
        Icon(
            painterResource(R.drawable.ic_warning), null, tint = colors.ink3, modifier = Modifier.size(32.dp),
        )
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = colors.ink2,
        )
        // Clip comes first so the click ripple and the background both follow the pill shape (50
        // percent corners), and padding comes last so it sits inside the tappable area.
        Text(
            "重试",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            color = colors.ph,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .clickable(onClick = onRetry)
                .background(colors.phDim)
                .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
        )
    }
}

/** Centered empty state. */
@Composable
fun EmptyState(icon: Int, title: String) {
    val colors = DsTheme.colors
    // Unlike FailureState, this applies no horizontal margin padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 320.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon argument is a drawable resource id passed to painterResource.
        Icon(painterResource(icon), null, tint = colors.ink3, modifier = Modifier.size(44.dp))
        Text(
            title,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = colors.ink2,
        )
    }
}
