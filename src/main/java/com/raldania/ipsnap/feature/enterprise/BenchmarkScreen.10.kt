package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * One selectable row keyed by name. Selection is looked up by name, so two rows with the same name
 * would toggle and display together.
 */
@Composable
internal fun PickerRow(
  name: String,
  detail: String?,
  ui: BenchmarkViewModel.State,
  onToggle: (String) -> Unit,
) {
  val colors = DsTheme.colors
  val selected = name in ui.selected
  // Unselected rows can't be picked once the selection is full.
  val locked = !selected && ui.isFull
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(DsRadius.field))
      .clickable(enabled = !locked) { onToggle(name) }
      .defaultMinSize(minHeight = 44.dp)
      .padding(horizontal = DsSpace.snug),
    horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
      painter = painterResource(
        if (selected) R.drawable.ic_check_circle_filled else R.drawable.ic_circle,
      ),
      contentDescription = null,
      modifier = Modifier.size(22.dp),
      tint = if (selected) colors.ph else colors.ink3.copy(alpha = if (locked) 0.4f else 1f),
    )
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
    ) {
      Text(
        text = name,
        style = MaterialTheme.typography.bodyLarge,
        color = colors.ink.copy(alpha = if (locked) 0.4f else 1f),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
      )
      if (detail != null) {
        Text(
          text = detail,
          style = MaterialTheme.typography.bodySmall,
          color = colors.ink3,
        )
      }
    }
  }
}
