/*
 * Draws one row of the domain rail in a lazy list. For the given index it takes the domain, builds
 * a RailRow.Domain from its id, and shows a RailCell with the domain name, whether that row equals
 * the current selection, and a badge from badgeCount over draft and dict. The click handler is a
 * DomainRailSelect made from onSelect and that row. It is held in the composition so the same
 * instance is reused until either input changes.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.raldania.ipsnap.data.AdvancedFilters
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.SearchFieldsCatalogDomainsInner

// 领域栏的单行：显示名称、选中状态与角标数，点击时选中该领域。
internal class DomainRailItem(
  private val items: List<SearchFieldsCatalogDomainsInner>,
  private val selected: RailRow,
  private val draft: AdvancedFilters,
  private val dict: DictionaryStore,
  private val onSelect: (RailRow) -> Unit,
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
    // changed1 becomes 2 or 16 = 18, and 18 and 0x93 is 18, so the body still runs.
    if (composer.shouldExecute((changed1 and 0x93) != 146, changed1 and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          802480018,
          changed1,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
        )
      }
      // index must lie within items, or items[index] throws before any group is opened.
      val d = items[index]
      // This group is closed by endReplaceGroup before the early return; only the path that does
      // not run the body reaches skipToGroupEnd.
      composer.startReplaceGroup(-408028441)
      sourceInformation(composer, "CN(d)*340@13202L17,340@13138L81:AdvancedFilterSheet.kt#kn8avu")
      // Both the selected comparison and badgeCount use this row value, and badgeCount runs each
      // time the body runs.
      val domRow = RailRow.Domain(d.id)
      RailCell(
        label = d.name,
        selected = selected == domRow,
        badge = badgeCount(domRow, draft, dict),
        onClick = onSelect.let { action ->
          sourceInformationMarkerStart(composer, -151706223, "CC(remember):AdvancedFilterSheet.kt#9igjgp")
          // cache reruns its block only when the flag is true, so a new DomainRailSelect is built
          // just when onSelect or domRow has changed. Otherwise the stored instance is returned
          // and the RailCell gets the same onClick.
          val click = composer.cache(composer.changed(action) or composer.changed(domRow)) {
            DomainRailSelect(action, domRow)
          }
          sourceInformationMarkerEnd(composer)
          click
        },
        composer = composer,
        changed = 0
      )
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
      return
    }
    composer.skipToGroupEnd()
  }
}
