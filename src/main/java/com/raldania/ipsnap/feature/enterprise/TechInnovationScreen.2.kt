package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.ui.theme.DsColors

/** 内容区：「科创分析」/「专利动态」两个 Tab 及其对应面板。 */
internal
/**
 * Reading tab.value and uiState.value here recomposes this body whenever either changes.
 */
@Composable
fun TechInnovationScreenBody(
    colors: DsColors,
    z: Boolean,
    s: String,
    function: () -> Unit,
    model: TechInnovationViewModel,
    s1: String,
    z1: Boolean,
    function1: (String) -> Unit,
    tab: MutableState<Int>,
    uiState: State<TechInnovationViewModel.State>,
    inner: PaddingValues,
) {
    Column(
        modifier = Modifier
            .padding(inner)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tab1「科创分析」+ Tab2「专利动态」
        PrimaryTabRow(
            selectedTabIndex = tab.value,
            containerColor = colors.bg_0d7,
        ) {
            // List order fixes the tab indices, with 0 for analysis and 1 for patents. It must
            // match the branches of the when below.
            val tabTitles = listOf("科创分析", "专利动态")
            // The list index is what a click writes into tab. That one value drives both the row's
            // indicator and the panel shown below.
            tabTitles.forEachIndexed { infix, title ->
                val selected = tab.value == infix
                Tab(
                    selected = selected,
                    onClick = { tab.value = infix },
                    text = {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    },
                )
            }
        }
        // Index 0 is the analysis panel, and every other value falls through to the patents panel.
        // Both panels share the picker label s and the callback function, but the analysis panel
        // is gated by z while the patents panel is gated by z1.
        when (tab.value) {
            0 -> AnalysisTab(
                uiState = uiState.value,
                entLoaded = z,
                inputLabel = s,
                onPickCompany = function,
                onAnalyze = {
                    model.loadEval(
                        entName = s1,
                        entLoaded = z,
                    )
                },
            )

            else -> PatentsTab(
                uiState = uiState.value,
                dictionaries = model.dictionaries,
                entLoaded = z1,
                inputLabel = s,
                onPickCompany = function,
                onSelectCompany = function1,
                onChangePatentType = { type ->
                    model.setPatentType(
                        infix = s1,
                        code = type,
                    )
                },
                onChangePatentStatus = { status ->
                    model.setPatentStatus(
                        infix = s1,
                        code = status,
                    )
                },
                onChangePatentWindow = { window ->
                    model.setPatentWindow(
                        infix = s1,
                        window = window,
                    )
                },
                onLoadMore = { model.loadMorePatents(s1) },
                onRetry = { model.retryPatents(s1) },
            )
        }
    }
}
