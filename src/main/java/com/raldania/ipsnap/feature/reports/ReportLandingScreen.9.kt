package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun EntityPreview(name: String, onEnterprise: (String) -> Unit) {
    val ds = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        // Long entity names are capped at two lines with an ellipsis.
        Text(
            name,
            style = MaterialTheme.typography.titleMedium,
            color = ds.ink,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis, maxLines = 2,
        )
        Text(
            "请核对全称 —— 报告按主体名精确聚合，母子机构分开算。",
            style = MaterialTheme.typography.bodySmall,
            color = ds.ink3,
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // The click handler is remembered, keyed on name and onEnterprise, so the same lambda
            // is reused across recompositions and rebuilt only when either changes. Padding comes
            // after clickable, so the vertical padding is part of the touch area.
            Text(
                "专利总资产预估 ›",
                style = MaterialTheme.typography.bodySmall,
                color = ds.ph,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable(onClick = remember(name, onEnterprise) { { onEnterprise(name) } })
                    .padding(vertical = DsSpace.tight),
            )
        }
    }
}

/**
 * The Boolean passed on is true only when summary.pubNumber is an empty string; pn is forwarded
 * unchanged.
 */
private fun patentPreviewLambda(
    onPatent: (String, Boolean) -> Unit,
): (String, PatentSummary) -> Unit = { pn, summary ->
    onPatent(pn, summary.pubNumber.isEmpty())
}

@Composable
private fun TagChip(text: String, color: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text,
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
        )
    }
}
