package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.PublicType
import com.raldania.ipsnap.ui.theme.StatusKind

/** 专利预览卡片：标题、号码与公开日、权利人、状态/类型标签及价值预估入口。 */
@Composable
private fun PatentPreview(
    summary: PatentSummary,
    store: DictionaryStore,
    onValuation: (number: String, isUserVip: Boolean) -> Unit,
) {
    val c = DsTheme.colors
    val statusLabel = store.statusLabel(summary.statusCode)
    val typeLabel = store.publicTypeLabel(summary.publicType)
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        Text(
            summary.title ?: "（无标题）",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = c.ink,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The number is the first publication number, falling back to the first application
        // number. The valuation link below uses the same fallback and disappears when both lists
        // are empty.
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
            (summary.pubNumber.firstOrNull() ?: summary.appNumber.firstOrNull())?.let {
                Text(it, style = DsText.identifier, color = c.ink2)
            }
            ymd(summary.pubDate)?.let { Text(it, style = DsText.identifier, color = c.ink2) }
        }
        (summary.primaryPatentee ?: summary.applicantName.firstOrNull())?.let {
            // Falls back to the first applicant. The line is omitted when neither exists.
            Text(
                it,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ink2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            statusLabel?.let {
                // A chip appears only when the store returns a label. A code with a label but no
                // StatusKind still shows, in the neutral colour.
                TagChip(it, StatusKind.of(summary.statusCode)?.color ?: c.neutralText)
            }
            typeLabel?.let {
                TagChip(it, PublicType.of(summary.publicType)?.color ?: c.neutralText)
            }
            // The weighted empty box takes up the spare width, pushing the valuation link to the
            // row's end while the tags stay left.
            Box(modifier = Modifier.weight(1f))
            (summary.pubNumber.firstOrNull() ?: summary.appNumber.firstOrNull())?.let { number ->
                // 跳到转化及价值预估，传号码及发明人国籍是否含 CN mainland
                Text(
                    "转化及价值预估 ›",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = c.ph,
                    modifier =
                        Modifier
                            .clickable(
                                onClick = remember(number, onValuation, summary) {
                                    {
                                        // The flag is true only when some inventor country entry
                                        // contains the substring "CN mainland". An empty country
                                        // list gives false.
                                        onValuation(
                                            number,
                                            summary.inventorCountries.any { it.contains("CN mainland") },
                                        )
                                    }
                                },
                            )
                            .padding(vertical = DsSpace.tight),
                )
            }
        }
    }
}

/** 带半透明底色的小标签，文字用同一颜色。 */
@Composable
private fun TagChip(
    label: String,
    color: Color,
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier
                .clip(MaterialTheme.shapes.extraSmall)
                .background(color.copy(alpha = 0.16f))
                .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Keeps only the first 10 characters, and returns null when the value is shorter than 10, so a
 * short or null date shows nothing instead of a partial date.
 */
private fun ymd(raw: String?): String? = raw?.take(10)?.takeIf { it.length == 10 }
