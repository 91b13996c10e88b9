package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.StatusKind
import kotlin.math.roundToInt

/**
 * Sections always follow this order, whatever order the patents list their dimensions in. Keys are
 * matched against each dimension's key.value.
 */
private val DIMENSION_ORDER = listOf("impact", "scope", "global", "operation", "stability", "runway")

/*
 * Main content of the result screen: loading / error messages, the coverage notes,
 * the patent rows and the dimension sections.
 */
@Composable
private fun PoolCompareResultContent(
    model: PoolCompareResultViewModel,
    numbers: List<String>,
    colors: DsColors,
    seriesColors: List<Color>,
    uiState: androidx.compose.runtime.State<PoolCompareResultViewModel.State>,
    selectedIndex: MutableState<Int>,
    innerPadding: PaddingValues,
) {
    fun currentState() = uiState.value

    val modifier = Modifier.padding(innerPadding).fillMaxSize()
    val result = currentState().result

    when {
        // Loading and error messages only replace the screen while there is no result yet; once a
        // result exists, a reload or a failed reload keeps showing the earlier result.
        currentState().loading && result == null -> {
            CenterMessage(modifier, "正在横向对比…")
        }

        currentState().errorText != null && result == null -> {
            CenterMessage(
                modifier,
                currentState().errorText!!,
                null,
                "重试",
                { model.load(numbers) },
            )
        }

        // Reached when nothing is loading, there is no error and no result, such as before the
        // first load; the padded area stays blank.
        result == null -> {
            Box(modifier)
        }

        else -> {
            LazyColumn(
                modifier = modifier,
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.section),
            ) {
                val coverage = result.coverage
                // The coverage block appears only when some numbers were skipped or not found.
                if (coverage.notInPool.isNotEmpty() || coverage.notFound.isNotEmpty()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                            SectionLabel("参评覆盖")
                            if (coverage.notInPool.isNotEmpty()) {
                                Text(
                                    "${coverage.notInPool.size} 件已跳过（对比只比你认领或盯防的专利）。",
                                    color = colors.ink2,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            if (coverage.notFound.isNotEmpty()) {
                                Text(
                                    "${coverage.notFound.size} 件在范围内但暂查不到（号码变更或未收录）。",
                                    color = colors.ink2,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }

                val visibleKeys = visibleDimensionKeys(result)
                // The visible-dimensions item is shown only when at least three dimension keys are
                // visible; with fewer it is left out.
                if (visibleKeys.size >= 3) {
                    item {
                        visibleDimensionsItem(result, colors, selectedIndex, seriesColors, visibleKeys)
                    }
                }

                item {
                    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                        SectionLabel("参评专利 · ${result.patents.size} 件")
                        result.patents.forEachIndexed { i, patent ->
                            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                                // The row index picks both the badge and seriesColor, so a
                                // patent's badge matches its series colour in the other items. The
                                // selected index is highlighted.
                                LetterBadge(
                                    i,
                                    seriesColor(seriesColors, colors, i),
                                    selectedIndex.value == i,
                                )
                                Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                                    // A null or blank title falls back to the placeholder text.
                                    Text(
                                        patent.title?.ifBlank { null } ?: "未知专利",
                                        color = colors.ink,
                                        style = MaterialTheme.typography.bodyMedium,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // The chip is hidden when the status text is null or
                                        // empty. A statusCode that StatusKind.of does not map uses
                                        // the neutral colour.
                                        patent.legalStatusText?.takeIf { it.isNotEmpty() }?.let {
                                            val kind = StatusKind.of(patent.statusCode)
                                            Chip(it, kind?.color ?: colors.neutralText, true)
                                        }
                                        // leadingCount is fractional and is rounded for display;
                                        // ties round up, so 2.5 shows as 3 and 2.4 as 2.
                                        Text(
                                            "领先 ${patent.leadingCount.roundToInt()} 项",
                                            color = colors.ink2,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Dimensions in fixed order, skipping empty ones and ones no patent reports.
                val dimensionKeys = DIMENSION_ORDER.filter { key ->
                    key !in result.emptyDimensions &&
                        result.patents.any { p -> p.dimensions.any { it.key.value == key } }
                }
                // If every dimension is empty or unreported, the matrix item is left out entirely.
                if (dimensionKeys.isNotEmpty()) {
                    item {
                        dimensionMatrixItem(
                            dimensionKeys = dimensionKeys,
                            result = result,
                            seriesColors = seriesColors,
                            colors = colors,
                        )
                    }
                }

            }
        }
    }
}
