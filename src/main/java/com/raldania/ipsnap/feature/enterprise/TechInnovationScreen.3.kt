package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun AnalysisTab(
    state: TechInnovationViewModel.State,
    detailedUnlocked: Boolean,
    tier: String,
    onUpgrade: () -> Unit,
    onRetry: () -> Unit,
) {
    // Branch order matters: the loading and failure branches apply only while no eval exists, so a
    // reload or a failed refresh keeps showing the previous eval.
    when {
        state.evalLoading && state.eval == null ->
            Column(
                Modifier
                    .fillMaxSize()
                    .heightIn(min = 240.dp),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(Modifier.size(22.dp), color = DsTheme.colors.ink3, strokeWidth = 2.dp)
            }

        state.evalFailure != null && state.eval == null -> {
            // The branch condition above guarantees evalFailure is non-null here.
            val failure = state.evalFailure!!
            // An upgradable failure shows the upgrade gate instead of the error text; the retry
            // label appears only for retryable failures.
            if (failure.upgradable) {
                TechGateState(tier = tier, onUpgrade = onUpgrade)
            } else {
                TechFailureState(
                    text = failure.text,
                    retryLabel = if (failure.retryable) "重试" else null,
                    onRetry = onRetry,
                )
            }
        }

        // Reached even while loading or after a failure, as long as an earlier eval is present.
        state.eval != null -> AnalysisBody(state.eval!!, detailedUnlocked, tier, onUpgrade)

        else -> TechCenterState("暂无科创分析数据", null)
    }
}

@Composable
private fun AnalysisBody(
    eval: TechInnovationEval,
    detailedUnlocked: Boolean,
    tier: String,
    onUpgrade: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        item {
            HeroBlock(eval)
        }
        item {
            RadarBlock(eval)
        }
        // 未解锁详细指标时，全部维度放在遮罩下展示
        if (detailedUnlocked && eval.hasDetailedMetrics) {
            items(eval.dimensions.size) { DimensionBlock(eval.dimensions[it], detailedUnlocked = false) }
        } else {
            // All dimensions go into one item so the veil covers them as a single block.
            item {
                TechVeilBox(tier = tier, onUpgrade = onUpgrade) { redact ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        eval.dimensions.forEach { DimensionBlock(it, detailedUnlocked = true, redacted = redact) }
                    }
                }
            }
        }
    }
}

// endregion ─── 分析 ──────────────────────────────────────────────────
