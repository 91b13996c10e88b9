package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.TransferCandidate
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.skeletonRows

// Lazy-list content of the transfer tab: mock table, loading skeleton, failure, empty state or the candidate group.
private fun LazyListScope.transferTabItems(
    useMock: Boolean,
    state: ValuationViewModel.State,
    error: String?,
    mockTitle: String,
    onMockClick: () -> Unit,
    colors: DsColors,
    onRetry: () -> Unit,
    onEnterprise: (String) -> Unit,
) {
    when {
        !useMock -> item { TransferMockTable(mockTitle, onMockClick) }
        // Order matters: loading and failure only replace the list while orgs is empty, so a
        // reload or a failed refresh keeps the rows already shown.
        state.transferLoading && state.orgs.isEmpty() -> item {
            val n = skeletonRows(76.dp).count()
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(colors.sur).shimmer(),
            ) {
                repeat(n) { i ->
                    TransferRow(i + 1, "占位公司名称有限公司", "90.0%", "技术效果", highlighted = true)
                    // Dividers go only between rows, so n rows get n - 1 dividers, e.g. 4 rows and
                    // 3 lines.
                    if (i != n - 1) Box(
                        Modifier.fillMaxWidth().height(0.5.dp).padding(start = DsSpace.margin).background(colors.line),
                    )
                }
            }
        }
        error != null && state.orgs.isEmpty() -> item { FailureState(error, onRetry) }
        // Empty result with no error renders an empty item, not a failure.
        state.orgs.isEmpty() -> item(content = {})
        else -> item { TransferGroup(state.orgs, onEnterprise) }
    }
}

@Composable
private fun TransferGroup(orgs: List<TransferCandidate>, onEnterprise: (String) -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(colors.sur),
    ) {
        orgs.forEachIndexed { i, c ->
            Box(
                Modifier.fillMaxWidth().clickable {
                    // A null or blank organization makes the row a no-op click rather than opening
                    // an empty enterprise.
                    c.organization?.let { org ->
                        if (org.isNotBlank()) onEnterprise(org)
                    }
                },
            ) {
                // Rank shown is 1-based.
                TransferRow(i + 1, c.organization, simPercentText(c.overallSimilarity), matchedAspectsLabel(c.matchedAspects), highlighted = false)
            }
            if (i != orgs.lastIndex) Box(
                Modifier.fillMaxWidth().height(0.5.dp).padding(start = DsSpace.margin).background(colors.line),
            )
        }
    }
}
