/*
 * Renders a member tier's perks as a grid of tinted icons with labels, three per row. perksFor
 * builds the list from three tier-specific perks followed by the six shared ones, so every tier
 * yields nine entries. TierPerkGrid chunks that list into rows and colors each icon with either
 * the caller's tint or the tier's color.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 通用能力，所有档位共享。 */
private val sharedPerks = listOf(
    TierPerk(R.drawable.ic_bell_badge, "专利提醒"), TierPerk(R.drawable.ic_bank, "盯防主体"),
    TierPerk(R.drawable.ic_pie, "行业动态"), TierPerk(R.drawable.ic_globe, "全球数据"),
    TierPerk(R.drawable.ic_search, "领域检索"), TierPerk(R.drawable.ic_grid, "数据大屏"),
)

/** 各档位专属能力 + 通用能力的图标网格；[tint] 为空时按档位取色。 */
@Composable
fun TierPerkGrid(tier: String, modifier: Modifier = Modifier, tint: Color? = null) {
    // When tint is null, the color comes from tierInk(tier). It is then reused for both the icon
    // glyph and its faded background.
    val ink = tint ?: tierInk(tier)
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.block), horizontalAlignment = Alignment.Start) {
        // chunked(3) turns the nine perks into three rows of three. If the count were not a
        // multiple of three, the last row's cells would split the full width and come out wider.
        perksFor(tier).chunked(3).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                // Each cell takes weight 1f, so the cells in a row share its width equally.
                row.forEach { perk ->
                    Column(
                        Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
                    ) {
                        // The icon is decorative (null description) because its label sits right
                        // below. The 44dp box is filled with the ink at 12% alpha, and the glyph
                        // is inset by padding.
                        Icon(
                            painterResource(perk.icon),
                            contentDescription = null,
                            modifier = Modifier.size(44.dp).background(ink.copy(alpha = 0.12f), RoundedCornerShape(DsRadius.icon)).padding(DsSpace.block),
                            tint = ink,
                        )
                        // Labels are held to one line so that the cells in a row stay the same
                        // height.
                        Text(perk.name, style = MaterialTheme.typography.bodySmall, color = DsTheme.colors.ink2, textAlign = TextAlign.Center, maxLines = 1)
                    }
                }
            }
        }
    }
}

/**
 * Only the exact string "svip" gets the report-discount and AI-agent head. Any other value,
 * including an unknown one, gets deep-info and advanced-filter. Result export appears in both
 * heads.
 */
internal fun perksFor(tier: String): List<TierPerk> {
    val head = if (tier == "svip")
        listOf(TierPerk(R.drawable.ic_bag, "报告折扣"), TierPerk(R.drawable.ic_tab_chat, "AI 智能体"), TierPerk(R.drawable.ic_share, "结果导出"))
    else
        listOf(TierPerk(R.drawable.ic_doc_text, "深度信息"), TierPerk(R.drawable.ic_list_alt, "高级筛选"), TierPerk(R.drawable.ic_share, "结果导出"))
    return head + sharedPerks
}
