package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.raldania.ipsnap.generated.model.PoolCompareResponse
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** Dimension row keys in display order; only non-empty ones with data are rendered. */
private val DIMENSION_ORDER = listOf("impact", "scope", "global", "operation", "stability", "runway")

/** Keys rendered as grid rows: in display order, non-empty, and present in at least one patent. */
private fun visibleDimensionKeys(result: PoolCompareResponse): List<String> =
    DIMENSION_ORDER.filter { key ->
        key !in result.emptyDimensions &&
            result.patents.any { p -> p.dimensions.any { it.key.value == key } }
    }

/** The row label for a dimension key (first patent that has a label for it), else the key itself. */
private fun labelOf(key: String, result: PoolCompareResponse): String =
    result.patents.firstNotNullOfOrNull { p -> p.dimensions.find { it.key.value == key }?.label } ?: key

/**
 * Centred title, an optional note line, and an optional tappable action that is shown only
 * when both the action text and its handler are given.
 */
@Composable
private fun CenterMessage(modifier: Modifier, title: String, note: String? = null, action: String? = null, onAction: (() -> Unit)? = null) {
    val colors = DsTheme.colors
    // spacedBy with CenterVertically keeps the whole group centred when the column is taller than
    // its content.
    Column(
        modifier = modifier.padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = colors.ink2,
            textAlign = TextAlign.Center,
        )
        // A null note emits no child, so spacedBy adds no empty gap for it.
        if (note != null) {
            Text(
                text = note,
                style = MaterialTheme.typography.bodySmall,
                color = colors.ink3,
                textAlign = TextAlign.Center,
            )
        }
        // If only one of the action text or handler is supplied, nothing tappable is drawn, so a
        // label never appears without something to run.
        if (action != null && onAction != null) {
            // clickable is applied before padding, so the padded area around the text also
            // responds to taps, not just the glyphs.
            Text(
                text = action,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ph,
                modifier = Modifier
                    .clickable(onClick = onAction)
                    .padding(DsSpace.snug),
            )
        }
    }
}
