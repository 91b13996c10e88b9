/*
 * Looks up the suggestion at an index and passes its name, patent count and reason to EntityRow,
 * reading selection and follow status from the captured state.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldania.ipsnap.generated.model.RivalSuggestion

// Item content for the rival suggestion list; a click toggles the rival's selection.
internal class PickedStepRivalRow(
  private val items: List<RivalSuggestion>,
  private val ui: AddRivalViewModel.State,
  private val viewModel: AddRivalViewModel,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val r = items[index]
    // Both flags are matched by name, so rivals with the same name show identical selection and
    // follow state.
    EntityRow(
      name = r.name,
      count = r.patentCount,
      reason = r.reason,
      selected = r.name in ui.selected,
      followed = ui.isFollowed(r.name),
      onClick = { viewModel.toggle(r.name) },
    )
  }
}
