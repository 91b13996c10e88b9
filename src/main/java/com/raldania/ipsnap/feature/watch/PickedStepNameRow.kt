/*
 * Renders one entry of a string list as a full-width row, looked up by index, with a tinted target
 * icon followed by the name.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

// A plain name row with a target icon.
internal class PickedStepNameRow(
  private val items: List<String>,
  private val colors: DsColors,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items; an out-of-range index throws before anything is drawn.
    val s = items[index]
    // Every row is at least 44 dp tall and grows only if the text wraps; icon and text are centred
    // vertically and spaced by DsSpace.row.
    Row(
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(horizontal = DsSpace.margin)
          .defaultMinSize(minHeight = 44.dp),
      horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The icon is decorative: a null contentDescription leaves only the name text for
      // accessibility services.
      Icon(
        painter = painterResource(R.drawable.ic_target_filled),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = colors.ph,
      )
      // The name uses the theme's bodyMedium style.
      Text(text = s, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
    }
  }
}
