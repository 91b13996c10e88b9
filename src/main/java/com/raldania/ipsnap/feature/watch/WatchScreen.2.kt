package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

private fun WatchViewModel.unsubscribe(item: WatchRosterItem) {
    unsubscribe(item.id)
}

@Composable
private fun ConfirmDialog(
    title: String,
    message: String,
    confirm: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = DsTheme.colors
    // The confirm button runs onConfirm and then onDismiss, so callers never have to close the
    // dialog themselves after confirming.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss() }) {
                Text(confirm, color = colors.coral)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = { Text(message) },
    )
}

@Composable
private fun QuotaBand(used: Int, limit: Int?, onAdd: (() -> Unit)?) {
    val colors = DsTheme.colors
    if (limit == null) return // no limit known — render nothing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shows the count as given, e.g. used 3 with limit 5 reads 3/5; used is not checked
        // against limit.
        Text(
            "盯防位 $used/$limit",
            style = MaterialTheme.typography.bodyMedium,
            color = colors.ink,
            fontWeight = FontWeight.SemiBold,
        )
        // The weighted spacer takes the leftover width and pushes the add chip to the right edge,
        // since Arrangement.Start would otherwise pack it next to the count.
        Box(Modifier.weight(1f))
        // A null onAdd hides the chip but still shows the count.
        if (onAdd != null) {
            // RoundedCornerShape(50) is 50 percent, giving a pill shape.
            Text(
                "添加",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.ph)
                    .clickable(onClick = onAdd)
                    .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onPh,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
