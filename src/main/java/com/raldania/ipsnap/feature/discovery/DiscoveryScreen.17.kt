package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.GeoCity
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

/**
 * 单省下钻的市级列表 sheet 内容：加载态、失败兜底（开通会员 / 重试）、空数据提示，
 * 以及可搜索的限高市列表。
 */
@Composable
fun ColumnScope.GeoCitySheetBody(
  provinceName: String,
  colors: DsColors,
  cities: List<GeoCity>,
  loading: Boolean,
  board: DiscoveryViewModel.CityBoard?,
  failure: DiscoveryViewModel.CityFailure?,
  shown: List<GeoCity>,
  top: Int,
  onUpgrade: () -> Unit,
  onClose: () -> Unit,
  onLoadCities: (String, Boolean) -> Unit,
  provinceId: String,
  query: MutableState<String>,
) {
  Column(
    Modifier.padding(horizontal = DsSpace.margin).padding(bottom = DsSpace.section),
    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
  ) {
    Text(
      "$provinceName · 各市",
      color = colors.ink,
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
    )
    // && binds tighter than ||. The spinner shows while loading or before any board or failure has
    // arrived, and only when no cities are held, so a reload keeps the old list visible.
    if (cities.isEmpty() && (loading || board == null && failure == null)) {
      // 加载态
      CircularProgressIndicator(
        Modifier.padding(vertical = DsSpace.section).size(28.dp),
        color = colors.ph,
        strokeWidth = 2.dp,
      )
    } else if (cities.isEmpty() && failure != null) {
      // 失败兜底：失败与空榜分开显示
      Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Text(failure.text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        val gate = failure.gate
        if (gate != null) {
          // onUpgrade runs before the sheet closes.
          Text(
            "开通会员",
            Modifier
              .clip(RoundedCornerShape(50))
              .clickable { onUpgrade(); onClose() }
              .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
            color = colors.ph,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
        if (failure.retryable) {
          Text(
            "重试",
            Modifier
              .clip(RoundedCornerShape(50))
              .clickable { onLoadCities(provinceId, true) }
              .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
            color = colors.ph,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
      }
    } else if (cities.isEmpty()) {
      // Only reached with a board present, no failure and not loading, so this is an empty board,
      // not an error.
      Text(
        "这个省没有可用的市级数据",
        color = colors.ink3,
        style = MaterialTheme.typography.bodyMedium,
      )
    } else {
      // 搜市名过滤 + 限高 LazyColumn，免得整团进 ColumnScope
      SheetSearchField(query.value, { query.value = it }, "搜市名")
      // Reached whenever cities is non-empty. If the query filters shown to nothing, the search
      // field stays and the list area is blank.
      LazyColumn(modifier = Modifier.heightIn(max = 380.dp)) {
        // Names serve as lazy keys, and LazyColumn throws on duplicate keys, so city names must be
        // unique within shown.
        itemsIndexed(shown, key = { _, c -> c.name }) { idx, city ->
          if (idx > 0) HorizontalDivider(thickness = 2.dp, color = colors.hairline)
          // Rank is the position in the filtered list, so it renumbers as the query narrows. With
          // unique names it equals idx + 1.
          val rank = shown.indexOfFirst { it.name == city.name } + 1
          Row(
            Modifier.padding(vertical = DsSpace.block),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
          ) {
            Text("$rank", Modifier.width(26.dp), color = colors.ph, fontWeight = FontWeight.Bold)
            Text(
              city.name,
              Modifier.weight(1f),
              color = colors.ink,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
            )
            // 条长相对榜首归一
            val fraction = if (top > 0) (city.count.toFloat() / top).coerceIn(0f, 1f) else 0f
            // The track is 80dp and the fill is fraction × 80dp. For example, 30 of a top of 120
            // gives 0.25, which is 20dp. A top of 0 or less gives an empty bar, and counts above
            // top clamp to full.
            Box(
              Modifier
                .width(80.dp)
                .height(6.dp)
                .clip(RoundedCornerShape(50))
                .background(colors.hairline)
            ) {
              Box(Modifier.fillMaxHeight().fillMaxWidth(fraction).background(colors.ph))
            }
          }
        }
      }
      Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        board?.note?.let { Text(it, color = colors.ink3, style = MaterialTheme.typography.labelSmall) }
        Text(
          "一件专利可命中多个市，各市件数加起来大于该省总量 —— 条长按榜首归一，不是占比。",
          color = colors.ink3,
          style = MaterialTheme.typography.labelSmall,
        )
      }
    }
  }
}
