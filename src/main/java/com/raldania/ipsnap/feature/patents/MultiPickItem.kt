/*
 * Draws one option row of a multi-select list in a lazy list. For the given index it takes the
 * CodeLabel and marks it checked when its code is in selection. It then lays out a full-width Row
 * with the label and, only when checked, a check icon. Clicking the row calls a
 * MultiPickToggleAction built from onToggle and the option. That action is held in the composition
 * and rebuilt only when either of them changes, so toggling itself does not change the handler.
 * The selection state lives outside this class: the row shows the selection list it was given and
 * reports clicks through onToggle.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.CodeLabel
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

// 选择列表(多选)的单行：点击切换选中，选中时显示勾选图标。
internal class MultiPickItem(
  private val items: List<CodeLabel>,
  private val selection: List<String>,
  private val onToggle: (String) -> Unit,
  private val ds: DsColors,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
  override fun invoke(
    it: LazyItemScope,
    index: Int,
    composer: Composer,
    changed1: Int,
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var changed1 = changed1
    // 根据 scope 与下标是否变化补全 dirty 位
    if ((changed1 and 6) == 0) {
      changed1 = changed1 or (if (composer.changed(it)) 4 else 2)
    }
    if ((changed1 and 0x30) == 0) {
      changed1 = changed1 or (if (composer.changed(index)) 32 else 16)
    }
    // The body runs unless the masked flags equal 146. With no incoming flags and nothing changed,
    // changed1 becomes 2 or 16 = 18, and 18 and 0x93 is 18, so the body runs.
    if (composer.shouldExecute((changed1 and 0x93) != 146, changed1 and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          802480018,
          changed1,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
        )
      }
      // index must lie within items, or this throws before the replace group is opened.
      val opt = items[index]
      composer.startReplaceGroup(-265010963)
      sourceInformation(composer, "CN(opt)*1096@39673L22,1091@39424L1269:AdvancedFilterSheet.kt#kn8avu")
      // contains scans the list and compares codes by equality. A duplicate code in selection
      // still counts as checked, and an option whose code is absent shows no icon.
      val checked = selection.contains(opt.code)
      // clickable comes before heightIn and padding in the chain, so the touch area takes in the
      // padding and the minimum 48dp height. The label's weight(1f) fills the remaining width and
      // pushes the icon to the end.
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        modifier = Modifier
          .fillMaxWidth()
          .clickable(onClick = onToggle.let { action ->
            sourceInformationMarkerStart(composer, -1255466304, "CC(remember):AdvancedFilterSheet.kt#9igjgp")
            // cache returns the stored MultiPickToggleAction unless onToggle or opt has changed,
            // so the clickable modifier keeps the same handler across recompositions.
            val toggle = composer.cache(composer.changed(action) or composer.changed(opt)) {
              MultiPickToggleAction(action, opt)
            }
            sourceInformationMarkerEnd(composer)
            toggle
          })
          .heightIn(48.dp)
          .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        content = {
          sourceInformationMarkerStart(
            composer,
            2037277473,
            "C1104@40138L10,1102@40043L246:AdvancedFilterSheet.kt#kn8avu"
          )
          Text(
            text = opt.label,
            modifier = Modifier.weight(1f),
            color = ds.ink,
            style = MaterialTheme.typography.bodyLarge
          )
          if (checked) {
            // The checked branch opens its own group so that switching between checked and
            // unchecked replaces just this part of the row.
            composer.startReplaceGroup(2037577459)
            sourceInformation(composer, "1110@40394L50,1109@40356L289")
            Icon(
              painter = painterResource(id = R.drawable.ic_check_circle_filled),
              contentDescription = "\u5df2\u9009",
              modifier = Modifier.size(20.dp),
              tint = ds.ph
            )
            composer.endReplaceGroup()
          } else {
            // The empty group on the unchecked side keeps the two branches matched, so the icon's
            // slots are dropped cleanly when an option is deselected.
            composer.startReplaceGroup(2037880980)
            composer.endReplaceGroup()
          }
          sourceInformationMarkerEnd(composer)
        },
        composer = composer,
        changed = 432
      )
      // This group must close before the trace ends and the method returns.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
      return
    }
    // Reached only when the flags show nothing changed. The row's previous content is kept without
    // running the body.
    composer.skipToGroupEnd()
  }
}
