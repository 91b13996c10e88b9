package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.data.PatentValuationDto
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun ValuationTab(
    ui: ValuationViewModel.State,
    canDetailed: Boolean,
    tier: String,
    onRetry: () -> Unit,
    onUpgrade: () -> Unit,
    onCopied: () -> Unit,
) {
    // An empty result is treated the same as no data.
    val data = ui.data?.takeIf { !ui.empty }
    // Copied to a local so the null check below can smart-cast it to non-null.
    val errorText = ui.errorText
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // The branch order sets priority: loading hides any error, an error hides the gate, and
        // the locked prompt only appears when there is no data, so data loaded before gating still
        // renders.
        if (ui.loading) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = DsSpace.xl),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.sm),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(strokeWidth = 2.dp)
                    Text(
                        text = stringResource(R.string.ipsnap_patents_eval_generating),
                        style = DsTheme.typography.bodyM,
                        color = DsTheme.colors.ink3,
                    )
                    Text(
                        text = stringResource(R.string.ipsnap_patents_eval_wait_hint),
                        style = DsTheme.typography.bodyS,
                        color = DsTheme.colors.ink4,
                    )
                }
            }
        } else if (errorText != null) {
            item { FailureState(errorText, onRetry) }
        } else if (ui.lockedByGate && data == null) {
            item { ValuationLockedCta(tier, onUpgrade) }
        } else if (data == null) {
            item { EmptyState(R.string.ipsnap_empty_title_valuation, R.string.ipsnap_empty_subtitle, false) }
        } else {
            // Mapped once so the radar and every dimension row share the same converted list.
            val uiDimensions = data.dimensions.map { it.toUi() }

            item { HeaderBlock(data, false, onCopied) }
            item { RadarBlock(data, uiDimensions, false) }

            val indicators = data.indicators
            // When detail is allowed but indicators is null, nothing is shown below the radar;
            // neither the detailed blocks nor the locked blocks appear.
            if (canDetailed && indicators != null) {
                item { HighValueBlock(indicators) }
                items(uiDimensions.size) { idx ->
                    DimensionBlock(uiDimensions[idx], indicators)
                }
            } else if (!canDetailed) {
                item { LockedIndicatorBlocks(uiDimensions, tier, onUpgrade) }
            }
        }
    }
}

@Composable
internal fun HeaderBlock(
    v: PatentValuationDto,
    redact: Boolean,
    onCopied: () -> Unit,
) {
    val colors = DsTheme.colors
    val context = LocalContext.current
    // Prefer the application number, then the publication number.
    val number = v.applicationNumber?.takeIf { !it.isBlank() }
        ?: v.publicationNumber?.takeIf { !it.isBlank() }
        ?: "--"
    // The number passed down is never blank: null or blank values fall through to "--".
    EvalBlock {
        headerBlockContent(v, colors, redact, number, context, onCopied)
    }
}
