/*
 * Draws one lazy-list row by passing the string at idx, the current ui state, null and a
 * remembered toggle bound to viewModel to PickerRow. Scope and index change bits are settled
 * first; when the composer allows skipping, the stored row is kept as is.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class PickerItemsContent4(
  private val  items: List<String>,
  private val  viewModel: BenchmarkViewModel,
  private val  ui: State<BenchmarkViewModel.State>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
      scope: LazyItemScope,
      idx: Int,
      composer: Composer,
      changed: Int
    ): Unit {
      sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
      var scopeDirty: Int = changed
      if ((changed and 6) == 0) {
        scopeDirty = changed or (if (composer.changed(scope)) 4
        else
          2)
      }
      var dirty: Int = scopeDirty
      if ((changed and 48) == 0) {
        dirty = scopeDirty or (if (composer.changed(idx)) 32
        else
          16)
      }
      // Example: the caller passes 0, scope differs and idx matches, so dirty is 4 or 16 = 20; 20
      // and 147 = 16, not 146, and the body runs.
      if (composer.shouldExecute((dirty and 147) != 146,
          dirty and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(802480018,
              dirty, -1,
              "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }

        // An index outside items throws IndexOutOfBoundsException.
        val name: String = items[idx]
        // Opened after the item lookup and closed right after PickerRow, so the remember slot and
        // PickerRow sit inside it.
        composer.startReplaceGroup(1419890883)
        sourceInformation(composer, "CN(name)*915@36224L17,915@36198L44:BenchmarkScreen.kt#8hrk0e")
        val state: BenchmarkViewModel.State = ui.value
        sourceInformationMarkerStart(composer, 461445733, "CC(remember):BenchmarkScreen.kt#9igjgp")
        val viewModelChanged: Boolean = composer.changedInstance(viewModel)
        var rememberedToggle: Any? = composer.rememberedValue()
        if (viewModelChanged || (rememberedToggle === Composer.Empty)) {
          rememberedToggle = viewModel::toggle
          composer.updateRememberedValue(rememberedToggle)
        }
        @Suppress("UNCHECKED_CAST")
        val onToggle: (String) -> Unit =
          rememberedToggle as (String) -> Unit
        // Closes the remember marker opened before changedInstance; start and end must pair.
        sourceInformationMarkerEnd(composer)
        PickerRow(name, null,
            state, onToggle,
            composer, 48)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        composer.skipToGroupEnd()
      }
    }


}
