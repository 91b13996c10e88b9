/*
 * Draws one row of a lazy list of strings: the string at idx and the current ui state go to
 * PickerRow with a fixed string and a remembered toggle bound to viewModel. Change checks on scope
 * and idx decide whether the body runs or is skipped.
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

class PickerItemsContent12(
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
      // Bits 1–2 describe scope; when the caller left them at 0, it compares here and records 4
      // for changed or 2 for same.
      if ((changed and 6) == 0) {
        scopeDirty = changed or (if (composer.changed(scope)) 4
        else
          2)
      }
      var dirty: Int = scopeDirty
      // Bits 4–5 do the same for idx with 32 or 16, so an unchanged scope and index give 2 or 16 =
      // 18.
      if ((changed and 48) == 0) {
        dirty = scopeDirty or (if (composer.changed(idx)) 32
        else
          16)
      }
      // dirty and 147 equals 146 only with both same-bits, bit 128 set and bit 0 clear, which lets
      // the composer skip; any other mix runs the body.
      if (composer.shouldExecute((dirty and 147) != 146,
          dirty and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(802480018,
              dirty, -1,
              "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }

        val name: String = items[idx]
        composer.startReplaceGroup(-1813162454)
        sourceInformation(composer, "CN(name)*948@37782L17,948@37755L45:BenchmarkScreen.kt#8hrk0e")
        val state: BenchmarkViewModel.State = ui.value
        sourceInformationMarkerStart(composer, 495701053, "CC(remember):BenchmarkScreen.kt#9igjgp")
        val viewModelChanged: Boolean = composer.changedInstance(viewModel)
        var rememberedToggle: Any? = composer.rememberedValue()
        if (viewModelChanged || (rememberedToggle === Composer.Empty)) {
          rememberedToggle = viewModel::toggle
          composer.updateRememberedValue(rememberedToggle)
        }
        @Suppress("UNCHECKED_CAST")
        val onToggle: (String) -> Unit =
          rememberedToggle as (String) -> Unit
        sourceInformationMarkerEnd(composer)
        PickerRow(name, "盯防中",
            state,
            onToggle,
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
