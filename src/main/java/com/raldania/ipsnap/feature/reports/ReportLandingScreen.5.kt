package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

private val PatentSummary.displayNumber: String
    get() = pubNumber.firstOrNull() ?: appNumber.firstOrNull() ?: title ?: ""

@Composable
private fun Dropdown(
    kind: ReportKind,
    state: ReportLandingViewModel.State,
    store: DictionaryStore,
    onPickPatent: (PatentSummary) -> Unit,
    onPickEntity: (String) -> Unit,
) {
    val c = DsTheme.colors
    // Row height depends on the kind; the dropdown is capped at 5.5 rows and scrolls beyond that.
    val rowHeight = if (kind == ReportKind.PATENT) 64.dp else 48.dp
    // For example, patent rows give 64 × 5.5 = 352 dp and entity rows give 48 × 5.5 = 264 dp.
    val maxHeight = rowHeight * 5.5f
    // The height cap comes before verticalScroll so the scroll container gets a bounded height;
    // clip comes before background so the fill follows the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .border(0.5.dp, c.line, RoundedCornerShape(DsRadius.card))
            .heightIn(max = maxHeight)
            .verticalScroll(rememberScrollState()),
    ) {
        // Only the hit list for the current kind is shown.
        when (kind) {
            ReportKind.PATENT -> state.patentHits.forEach { p ->
                PatentHitRow(p, store) { onPickPatent(p) }
            }
            ReportKind.ENTITY -> state.entityHits.forEach { n ->
                EntityHitRow(n) { onPickEntity(n) }
            }
        }
    }
}

@Composable
private fun PatentHitRow(p: PatentSummary, store: DictionaryStore, onClick: () -> Unit) {
    val c = DsTheme.colors
    val statusLabel = store.statusLabel(p.statusCode)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The publication number is preferred, then the application number, and "—" when both
        // lists are empty, so the first line is never blank.
        Text(
            p.pubNumber.firstOrNull() ?: p.appNumber.firstOrNull() ?: "—",
            color = c.ink,
            style = DsText.identifier.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = listOfNotNull(p.title, statusLabel).joinToString(" · "),
            color = c.ink3,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
