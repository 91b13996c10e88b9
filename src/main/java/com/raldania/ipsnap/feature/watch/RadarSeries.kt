package com.raldania.ipsnap.feature.watch

import androidx.compose.ui.graphics.Color

// 雷达图的一条系列。
internal data class RadarSeries(
  val values: List<Double>,   // 各轴数值
  val missing: Set<Int>,      // 缺数据的轴索引
  val color: Color,           // 系列线色
)
