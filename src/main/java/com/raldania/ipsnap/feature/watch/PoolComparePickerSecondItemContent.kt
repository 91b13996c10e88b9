/*
 * Builds one lazy-list row body; every row gets the same selected SnapshotStateList, so selection
 * state is shared across rows.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

// 列表项：按下标取出候选池,交给 PickRow 绘制。
@Composable
internal fun LazyItemScope.PoolComparePickerSecondItemContent(
  items: List<PoolComparePickerViewModel.Pick>,
  selected: SnapshotStateList<String>,
  index: Int,
) {
  // index must lie within items, or the list access throws.
  PickRow(items[index], selected)
}
