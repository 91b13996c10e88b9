package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// ---------------------------------------------------------------------------
// 加载 / 错误 / 空态
// ---------------------------------------------------------------------------

@Composable
private fun LoadingState() {
    val colors = DsTheme.colors

    // The minimum height plus CenterVertically keeps the spinner and caption centred in a
    // fixed-size block, so the layout does not jump when content replaces it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 240.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = colors.ink3,
            strokeWidth = 2.dp,
        )
        Text(
            text = "正在取回评估数据…",
            color = colors.ink2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun FailureState(text: String, actionLabel: String?, onAction: () -> Unit) {
    val colors = DsTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 240.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            color = colors.ink2,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A null label hides the action entirely, so onAction is never reachable; callers pass
        // null when there is nothing to retry.
        if (actionLabel != null) {
            // The padding comes after clickable, so the padded area is part of the tap target and
            // the ripple, not just the text glyphs.
            Text(
                text = actionLabel,
                modifier = Modifier
                    .clickable(onClick = onAction)
                    .padding(DsSpace.snug),
                color = colors.ph,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun CenterState(title: String, note: String) {
    val colors = DsTheme.colors

    // This uses 200.dp, shorter than the loading and failure blocks' 240.dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 200.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative because the title below carries the meaning, so its content
        // description is null.
        Icon(
            painter = painterResource(R.drawable.ic_hub),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = colors.ink3,
        )
        Text(
            text = title,
            color = colors.ink2,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = note,
            color = colors.ink3,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
