/*
 * Renders the body of a city sheet as a composable running in a ColumnScope. It shows a heading
 * with the city and pub totals, then exactly one of five states, tested in a fixed order. The
 * caller owns the search text through query and supplies filtered already matched to it. This code
 * only writes query and never filters anything itself. peak scales every row's bar, and onRetry,
 * onDismiss and itemKey are handed on unchanged to the error panel, the empty panel and the lazy
 * list.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.CityBoard
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.CityFailure
import com.raldania.ipsnap.generated.model.GeoCity
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText

/** 城市面板正文（标题 + 列表区）。 */
private class GeoCitySheetContent(
    private val title: String,
    private val colors: DsColors,
    private val cities: List<GeoCity>,
    private val loading: Boolean,
    private val board: CityBoard?,
    private val failure: CityFailure?,
    private val filtered: List<GeoCity>,
    private val peak: Int,
    private val onDismiss: () -> Unit,
    private val onRetry: () -> Unit,
    private val itemKey: (Int, GeoCity) -> Any,
    private val selectedCode: String?,
    private val query: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The ColumnScope parameter is not read. The heading, the field and the list are emitted
     * straight into the caller's column in order.
     */
    @Composable
    override fun invoke(
        scope: ColumnScope,
    ) {
        // Every property is copied into a local before composing, and the lambdas below capture
        // these locals.
        val title = title
        val colors = colors
        val cities = cities
        val loading = loading
        val board = board
        val failure = failure
        val filtered = filtered
        val peak = peak
        val onDismiss = onDismiss
        val onRetry = onRetry
        val itemKey = itemKey
        val selectedCode = selectedCode
        val query = query
        // 标题带城市数与酒馆总数。
        Text(
            text = "$title · ${cities.size} 城（${CnNumber.compact(cities.sumOf { it.pubCount })} 家）",
            color = colors.ink,
            style = MaterialTheme.typography.titleLarge,
        )

        // Branches are tested from top to bottom. A board wins over a failure, and both win over
        // the empty check. Loading while cities is already non-empty skips the shimmer and falls
        // through to the later branches.
        when {
            // The shimmer shows only while nothing has arrived yet. Once cities is non-empty,
            // loading alone no longer hides the list.
            loading && cities.isEmpty() -> {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = DsSpace.page),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ShimmerBlock(width = 96, height = 10)
                    Spacer(Modifier.width(DsSpace.snug))
                    Text(
                        text = "载入城市榜单",
                        color = colors.ok,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Any non-null board replaces the search and the list, even when cities is loaded and
            // there is no failure.
            board != null -> BoardPanel(board)

            // Reached only when board is null. The failure's headline and detail fill the panel,
            // and retry goes to the caller's onRetry.
            failure != null -> ErrorPanel(
                title = failure.headline,
                detail = failure.detail,
                onRetry = onRetry,
                colors = colors,
                modifier = Modifier.fillMaxSize(),
            )

            // Here loading must be false, because the loading branch already took every empty list
            // while loading. The panel's action dismisses the sheet.
            cities.isEmpty() -> EmptyPanel(
                title = "这里还没有覆盖的市",
                detail = "这个地区暂无酒馆覆盖，换一个看看。",
                actionLabel = "收起",
                onAction = onDismiss,
                colors = colors,
                modifier = Modifier.fillMaxSize(),
            )

            else -> {
                // Each keystroke is written straight into query. The caller must derive a new
                // filtered list from it for the results to change.
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    placeholder = {
                        Text(
                            text = "在 ${cities.size} 城中搜索",
                            color = colors.ink3,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    },
                    leadingIcon = {
                        Icon(Icons.Outlined.Search, contentDescription = null, tint = colors.ink3)
                    },
                    trailingIcon = {
                        if (query.value.isNotEmpty()) {
                            // The clear button appears only while the text is non-empty and resets
                            // query to an empty string.
                            IconButton(onClick = { query.value = "" }, modifier = Modifier.semantics { role = Role.Button }) {
                                Icon(Icons.Outlined.Close, contentDescription = "清除搜索", tint = colors.ink3)
                            }
                        }
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().semantics { contentDescription = "城市搜索框" },
                )
                // The placeholder counts all of cities, not filtered, so it keeps the full total
                // while a search is active.
                Spacer(Modifier.height(DsSpace.snug))

                // No matches echoes the trimmed query, so "  ab " shows as ab inside the quotes.
                if (filtered.isEmpty()) {
                    Text(
                        text = "没有“${query.value.trim()}”，换个字试试。",
                        color = colors.ink3,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(vertical = DsSpace.block),
                    )
                } else {
                    // The scroll state is remembered only inside this branch. It starts again at
                    // the top whenever the list leaves composition, for example when a query
                    // matches nothing and is then cleared.
                    val cityListState = androidx.compose.foundation.lazy.rememberLazyListState()
                    // Height is capped at 320 dp, so a longer ranking scrolls inside the sheet
                    // instead of stretching it.
                    LazyColumn(
                        state = cityListState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 320.dp)
                            .semantics { contentDescription = "城市榜单" },
                        contentPadding = PaddingValues(top = DsSpace.snug),
                    ) {
                        // itemKey receives each city's position in filtered along with the city.
                        // Keys must be unique across filtered, because LazyColumn rejects
                        // duplicate keys.
                        itemsIndexed(
                            items = filtered,
                            key = itemKey,
                        ) { index, city ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 44.dp)
                                    .padding(vertical = DsSpace.snug),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                            ) {
                                // The rank is the position in filtered, not in cities. A search
                                // that narrows the list to two cities shows 1 and 2, whatever
                                // their ranks in the full list.
                                Text(
                                    text = "${index + 1}",
                                    color = colors.ink3,
                                    style = DsText.numberSmall,
                                    modifier = Modifier.width(22.dp),
                                )
                                // The name takes the width left over after the rank, bar and
                                // count, and a long name ends in an ellipsis on one line.
                                Text(
                                    text = city.name,
                                    color = colors.ink,
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 1,
                                    softWrap = false,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // A fixed 72 dp track in the neutral fill, so bars line up across
                                // rows.
                                Box(
                                    modifier = Modifier
                                        .width(72.dp)
                                        .height(3.dp)
                                        .clip(RoundedCornerShape(2.dp))
                                        .background(colors.neutralFill),
                                ) {
                                    // The fill is pubCount / peak, clamped to 0..1, and stays
                                    // empty when peak is zero or less. With peak 80, a count of 20
                                    // fills a quarter of the track, 18 dp.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth(
                                                if (peak > 0) (city.pubCount.toFloat() / peak).coerceIn(0f, 1f) else 0f,
                                            )
                                            .height(3.dp)
                                            .clip(RoundedCornerShape(2.dp))
                                            .background(colors.ph),
                                    )
                                }
                                // Formatted by CnNumber.compact, the same as the heading total.
                                Text(
                                    text = CnNumber.compact(city.pubCount),
                                    color = colors.ink2,
                                    style = DsText.numberSmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
