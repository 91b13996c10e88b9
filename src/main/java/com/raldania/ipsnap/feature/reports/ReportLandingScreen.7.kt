package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun SuggestLockedCard(
    tier: String,
    onUpgrade: () -> Unit
) {
    val colors = DsTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(colors.memberGold),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_crown_filled),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colors.onMemberGold
            )
        }
        Text(
            text = "开通会员解锁更多功能",
            color = colors.ink,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The tier is passed to the button unchanged, and onUpgrade is wired only to that button.
        MemberUpgradeButton(tier, onUpgrade)
    }
}

@Composable
private fun PreviewCard(
    ui: ReportLandingViewModel.State,
    dict: DictionaryStore,
    onValuation: (String, Boolean) -> Unit,
    onEnterprise: (String) -> Unit
) {
    val colors = DsTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .border(1.dp, colors.ph.copy(alpha = 0.35f), RoundedCornerShape(DsRadius.card))
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row)
    ) {
        Text(
            text = "已选定",
            color = colors.ph,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
        // 只展示已选定的专利 / 主体
        ui.selectedPatent?.let { PatentPreview(it, dict, onValuation) }
        // When neither a patent nor an entity is selected, the card still shows with only its
        // label. When both are set, the patent preview comes first.
        ui.selectedEntity?.let { EntityPreview(it, onEnterprise) }
    }
}
