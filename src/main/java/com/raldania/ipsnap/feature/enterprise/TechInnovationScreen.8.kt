package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Patents tab: filter row on top, then the list or its loading, failure or empty state.
@Composable
private fun PatentsTab(
    state: TechInnovationViewModel.State,
    dictionaryStore: DictionaryStore,
    canReadPatents: Boolean,
    requiredTier: String,
    onOpenMembership: () -> Unit,
    onOpenPatent: (String) -> Unit,
    onSelectPatentType: (String) -> Unit,
    onSelectPatentStatus: (String) -> Unit,
    onSelectPatentWindow: (PatentWindow) -> Unit,
    onLoadMorePatents: () -> Unit,
    onRetry: () -> Unit,
) {
    val colors = DsTheme.colors
    // Without patent access only the veiled preview is shown.
    if (!canReadPatents) {
        // Returns early, so the filter row is never shown without access.
        TechVeilBox(requiredTier, onOpenMembership) { _ ->
            TechPatentRowSkeleton()
        }
        return
    }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            FilterMenu(
                label = state.patentType?.let { dictionaryStore.publicTypeLabel(it) } ?: "全部类型",
                selected = state.patentType != null,
                options = buildList {
                    add(null to "全部类型")
                    // Types with no label in the dictionary are left out of the menu.
                    PATENT_TYPE_CODES.forEach { code ->
                        dictionaryStore.publicTypeLabel(code)?.let { add(code to it) }
                    }
                },
                onSelect = onSelectPatentType,
            )
            // Before the dictionary loads this is empty, so the menu offers only "all".
            val groups = dictionaryStore.value?.legalStatus?.statusGroups.orEmpty()
            FilterMenu(
                label = groups.firstOrNull { it.key == state.patentStatusGroup }?.label ?: "全部状态",
                selected = state.patentStatusGroup != null,
                options = buildList {
                    add(null to "全部状态")
                    groups.forEach { add(it.key to it.label) }
                },
                onSelect = onSelectPatentStatus,
            )
            FilterMenu(
                label = state.patentWindow.title,
                selected = state.patentWindow != PatentWindow.HALF_YEAR,
                options = PatentWindow.entries.map { it.name to it.title },
                onSelect = { value ->
                    PatentWindow.entries.firstOrNull { it.name == value }?.let { onSelectPatentWindow(it) }
                },
            )
        }
        val loadFailure = state.patentsFailure
        // Order matters: the skeleton and failure states apply only while the list is empty, so a
        // failed or loading next page keeps the rows already shown.
        when {
            state.patentsLoading && state.patents.isEmpty() -> LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
            ) {
                items(8) { TechPatentRowSkeleton() }
            }
            loadFailure != null && state.patents.isEmpty() -> when {
                // An upgradable failure shows the membership gate instead of error text; retry is
                // offered only when the failure is retryable.
                loadFailure.upgradable -> TechGateState(requiredTier, onOpenMembership)
                else -> TechFailureState(
                    text = loadFailure.text,
                    actionLabel = if (loadFailure.retryable) "重试" else null,
                    onAction = onRetry,
                )
            }
            state.patents.isEmpty() -> TechCenterState("暂无近期公开专利", "换一个时间窗或去掉筛选再看看。")
            else -> LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
                verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
            ) {
                // Paging trigger: reaching a row among the last five asks for more, e.g. with 20
                // patents rows 15 to 19 (zero-based) call onLoadMorePatents.
                itemsIndexed(state.patents) { index, item ->
                    TechPatentRow(
                        item = item,
                        rank = item.rankNo ?: (index + 1),
                        dictionaryStore = dictionaryStore,
                        onOpenPatent = onOpenPatent,
                        onOpenPublishedStart = {
                            if (index >= state.patents.size - 5) onLoadMorePatents()
                        },
                    )
                }
                // The footer shows a spinner while another page loads, "end" once nothing is left,
                // and nothing otherwise.
                item {
                    Box(
                        Modifier.fillMaxWidth().padding(DsSpace.block),
                        contentAlignment = Alignment.Center,
                    ) {
                        when {
                            state.patentsLoading -> CircularProgressIndicator(
                                Modifier.size(20.dp),
                                color = colors.ink3,
                                strokeWidth = 2.dp,
                            )
                            !state.patentsHasMore -> Text("已到底", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
