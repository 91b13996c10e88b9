/*
 * Gives each series index a line colour, with one per-index callback that shares the same lookup
 * as seriesColor.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.ui.theme.DsColors

// 按系列下标取线色,委托给结果页的 seriesColor。
internal class PoolCompareResultSeriesColor(
  private val palette: List<Color>,
  private val ds: DsColors,
) : (Int) -> Color {
  /**
   * With three palette colours, index 3 or -1 falls back to ds.ink.
   */
  override fun invoke(p1: Int): Color = seriesColor(palette, ds, p1)
}

/** 第 [index] 个系列的线色；调色板之外的系列用 ink。 */
internal fun seriesColor(palette: List<Color>, ds: DsColors, index: Int): Color =
  palette.getOrElse(index) { ds.ink }
