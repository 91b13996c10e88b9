package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun EntityHitRow(name: String, onClick: () -> Unit) {
  val colors = DsTheme.colors
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    contentAlignment = Alignment.CenterStart,
  ) {
    Text(
      text = name,
      color = colors.ink,
      style = MaterialTheme.typography.bodyLarge,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

@Composable
private fun SuggestStatusRow(
  kind: ReportKind,
  ui: ReportLandingViewModel.State,
  onRetry: () -> Unit,
) {
  val colors = DsTheme.colors
  // The lock check runs before the loading check, so a locked row stays blank even while a lookup
  // is in flight.
  if (ui.suggestLocked) return
  // Loading wins over any outcome, so an earlier result is not shown while a new lookup runs.
  if (ui.suggesting) {
    Spacer(DsSpace.row)
    Text(text = "正在查找…", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
    return
  }
  // Outcomes other than Empty and Failed draw nothing here.
  when (val out = ui.outcome) {
    is ReportLandingViewModel.Suggest.Empty -> {
      Spacer(DsSpace.row)
      Text(text = kind.emptyHint, color = colors.ink3, style = MaterialTheme.typography.bodySmall)
    }
    is ReportLandingViewModel.Suggest.Failed -> {
      Spacer(DsSpace.row)
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(
          painter = painterResource(R.drawable.ic_warning),
          contentDescription = null,
          modifier = Modifier.size(16.dp),
          tint = colors.amber,
        )
        Text(
          text = out.message,
          color = colors.amber,
          style = MaterialTheme.typography.bodySmall,
          modifier = Modifier.weight(1f),
        )
        Text(
          text = "重试",
          color = colors.ph,
          style = MaterialTheme.typography.bodySmall,
          fontWeight = FontWeight.SemiBold,
          modifier = Modifier
            .clickable(onClick = onRetry)
            .padding(DsSpace.tight),
        )
      }
    }
    else -> Unit
  }
}
