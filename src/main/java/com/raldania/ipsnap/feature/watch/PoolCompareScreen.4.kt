/*
 * Renders a comparison of several mining pools from the result held by
 * `PoolCompareResultViewModel`, asking the view model to load it for the given pool ids. Until a
 * result exists, a centred placeholder shows the loading, error or empty text. Once loaded, one
 * scrolling column shows a period line, a tab row over the result's stats, one card per pool, a
 * stats strip and a ranking table. The selected tab index is local UI state; all other data comes
 * from the view model's state flow.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Takes `pids` only as the load request and as the effect key; the pools actually drawn are
 * whatever `result.data` holds.
 */
@Composable
fun PoolCompareResultScreen(
    pids: List<String>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PoolCompareResultViewModel = hiltViewModel(),
) {
    val p = DsTheme.colors
    // `collectAsStateWithLifecycle` collects only while the lifecycle is at least STARTED, so the
    // screen redraws from the latest state on return instead of replaying missed emissions.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Load only when no result is cached yet for these pools.
    LaunchedEffect(pids) { if (state.result == null) viewModel.load(pids) }
    // Indexes into `result.stats` for the tabs, the indicator and the caption. Because it uses
    // `remember` rather than `rememberSaveable`, it returns to the first tab when the activity is
    // recreated.
    var metricIndex by remember { mutableStateOf(0) }
    // Position in `result.data` picks the colour, so the first five pools get distinct hues in
    // this order.
    val seriesColors = listOf(p.ph, p.violet, p.cyan, p.jade, p.amber)

    // Pools beyond the palette fall back to the muted ink colour.
    fun seriesColor(i: Int): Color = seriesColors.getOrNull(i) ?: p.ink3

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("比对结果", color = DsTheme.colors.ink) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = p.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = p.bg),
            )
        },
        containerColor = p.bg,
    ) { inner ->
        val st = state
        // `state` is a delegated property, so it is copied into `st` and then `result`. That lets
        // the null check below smart-cast `result` for the rest of the lambda.
        val result = st.result
        if (result == null) {
            // Order matters here: an active load wins over a stale error text, and the empty
            // message appears only when neither applies.
            val emptyText = when {
                st.loading -> "载入中…"
                st.errorText != null -> st.errorText ?: "载入失败"
                else -> "暂无比对结果"
            }
            Box(Modifier.fillMaxSize().padding(inner), contentAlignment = Alignment.Center) {
                Text(emptyText, color = p.ink3)
            }
            // Leaves the Scaffold content lambda early, so nothing below composes against a null
            // result.
            return@Scaffold
        }

        Column(
            Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 4.dp),
        ) {
            // ── period notice ──
            val issdkNote = if (result.data.any { it.source.contains("ISSDK") }) " · 部分矿池为 ISSDK 推算" else ""
            // The suffix appears when at least one pool's `source` contains "ISSDK"; otherwise it
            // is an empty string and the line ends at the unit.
            Text(
                "时间对齐 ${result.period} · ${result.unit}$issdkNote",
                color = p.ink3, fontSize = 11.sp,
            )

            // ── metric tabs ──
            TabRow(
                selectedTabIndex = metricIndex,
                containerColor = Color.Transparent,
                contentColor = p.phHi,
                divider = {},
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(
                        Modifier.tabIndicatorOffset(tabPositions[metricIndex]),
                        color = p.ph,
                    )
                },
            ) {
                // One tab per stat, labelled with its label and hero value. Clicking sets
                // `metricIndex`, which recomposes the tab selection, the indicator offset and the
                // caption after the cards.
                result.stats.forEachIndexed { i, m ->
                    Tab(
                        selected = metricIndex == i,
                        onClick = { metricIndex = i },
                        text = { Text("${m.label} ${m.hero}") },
                        unselectedContentColor = p.ink3,
                    )
                }
            }
            // The selected stat is read once here and used only for the caption under the cards.
            val metric = result.stats[metricIndex]

            // ── small multiples ──
            Column(modifier = Modifier.fillMaxWidth()) {
                // Cards keep the `data` order, so `i` here is the same index `seriesColor` uses.
                // The ranking table re-sorts, so the dot colours appear only on these cards.
                result.data.forEachIndexed { i, pool ->
                    IpCard(Modifier.fillMaxWidth(), elevated = true, padding = 10, rounded = 14) {
                        Column {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(pool.name, color = p.ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
                                    Text(
                                        "${pool.hashrateStr} · 份额 ${pool.shareStr} · ${pool.blocks30d} 块/30d",
                                        color = p.ink3, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace,
                                    )
                                }
                                // The coloured dot ties each card to its palette slot by index.
                                Text("●", color = seriesColor(i), fontSize = 14.sp)
                            }
                            Spacer(Modifier.height(6.dp))
                        }
                    }
                }
            }

            Text(
                "标注行：${metric.label} ${metric.hero}",
                color = p.ink3, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace,
            )

            // ── stats strip ──
            IpCard(Modifier.fillMaxWidth(), elevated = true, padding = 0, rounded = 14) {
                Row(Modifier.padding(horizontal = 8.dp, vertical = 12.dp)) {
                    // Every stat column has weight 1f, so they share the strip width equally. With
                    // four stats, each gets a quarter of the row.
                    result.stats.forEach { s ->
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(s.label, color = p.ink3, fontSize = 10.2.sp)
                            Text(
                                s.hero, color = p.ink, fontFamily = FontFamily.Monospace,
                                fontSize = 13.8.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }

            // ── ranking table ──
            Column {
                // `sortedByDescending` builds a new sorted list, leaving `result.data` in its card
                // order. Example: hashrates 300, 500 and 100 get ranks 2, 1 and 3.
                result.data.sortedByDescending { it.hashrate }.forEachIndexed { i, pool ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The rank is `i + 1` from the sorted order, and only the top row uses the
                        // highlight colour.
                        Text(
                            "${i + 1}", color = if (i == 0) p.phHi else p.ink3,
                            fontFamily = FontFamily.Monospace, fontSize = 11.2.sp,
                            fontWeight = FontWeight.Bold, modifier = Modifier.width(22.dp),
                        )
                        Text(pool.name, color = p.ink, fontSize = 12.4.sp, modifier = Modifier.weight(1f))
                        Text(
                            pool.hashrateStr, color = p.ink, fontFamily = FontFamily.Monospace,
                            fontSize = 11.2.sp, modifier = Modifier.width(72.dp),
                        )
                        Text(
                            pool.shareStr, color = p.ink2, fontFamily = FontFamily.Monospace,
                            fontSize = 11.2.sp, textAlign = TextAlign.End,
                            modifier = Modifier.width(48.dp),
                        )
                        // The threshold is inclusive: a `lucky` of 100 shows in `p.jade`, and 99
                        // shows in `p.amber`.
                        Text(
                            "${pool.lucky}%", fontFamily = FontFamily.Monospace, fontSize = 11.2.sp,
                            color = if (pool.lucky >= 100) p.jade else p.amber,
                            modifier = Modifier.width(48.dp),
                        )
                        // Copying `feePct` into a local lets Kotlin smart-cast it inside the null
                        // check. A property of another class cannot be smart-cast directly.
                        val fee = pool.feePct
                        if (fee != null) {
                            Text(
                                "$fee%", color = p.ink3, fontFamily = FontFamily.Monospace,
                                fontSize = 11.2.sp, modifier = Modifier.width(40.dp),
                            )
                        } else {
                            // When the fee is null, this fixed text is shown in amber with the
                            // same 40dp width, so the columns stay aligned.
                            Text(
                                "~0.9", color = p.amber, fontFamily = FontFamily.Monospace,
                                fontSize = 11.2.sp, modifier = Modifier.width(40.dp),
                            )
                        }
                    }
                }
            }
            // Adds room below the ranking table at the end of the scroll.
            Spacer(Modifier.height(12.dp))
        }
    }
}
