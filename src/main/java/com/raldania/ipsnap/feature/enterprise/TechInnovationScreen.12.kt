package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 居中状态面板，可带说明。 */
@Composable
private fun TechCenterState(title: String, note: String?) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painterResource(R.drawable.ic_trending_up),
            null,
            Modifier.size(44.dp),
            tint = c.ink3,
        )
        Text(title, color = c.ink2, style = MaterialTheme.typography.titleSmall)
        // A null note leaves just the icon and title.
        if (note != null) {
            Text(
                note, color = c.ink3, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** 居中失败面板，可带操作。 */
@Composable
private fun TechFailureState(text: String, actionLabel: String?, onAction: () -> Unit) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text, color = c.ink2, textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // With a null label no tappable text is drawn, so onAction can never be invoked.
        if (actionLabel != null) {
            Text(
                actionLabel,
                modifier = Modifier.clickable(onClick = onAction).padding(DsSpace.snug),
                color = c.ph, style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
