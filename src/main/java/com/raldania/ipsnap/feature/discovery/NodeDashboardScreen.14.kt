package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun FailureState(
    failure: NodeDashboardViewModel.Failure,
    onRetry: () -> Unit,
) {
    val colors = DsTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Decorative only; the title and text below carry the meaning.
        Icon(
            painter = painterResource(R.drawable.ic_warning),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = colors.ink3,
        )

        Text(
            text = failure.title,
            color = colors.ink,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )

        Text(
            text = failure.text,
            color = colors.ink2,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Non-retryable failures show no action at all, only the message.
        if (failure.retryable) {
            // Clip comes first so the pill shape bounds both the ripple and the background, and
            // padding comes last so the whole pill is tappable.
            Text(
                text = "重试",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onRetry)
                    .background(colors.phDim)
                    .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
                color = colors.ph,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// Title for the member gate, depending on whether the user lacks membership or which quota period ran out.
private fun gateTitle(gate: NodeDashboardViewModel.LoadGate): String =
    when {
        // Checked before the period so a user without membership always gets the upgrade title,
        // whatever period is set.
        gate.notEntitled -> "开通会员解锁更多功能"
        // Period strings must match exactly; any other value falls through to the generic title.
        gate.period == "hourly" -> "本小时指标大屏次数已用完"
        gate.period == "daily" -> "今日指标大屏次数已用完"
        gate.period == "monthly" -> "本月指标大屏次数已用完"
        gate.period == "yearly" -> "本年度指标大屏次数已用完"
        else -> "指标大屏需要会员"
    }

// When the used-up quota comes back; null if there is no quota period to wait for.
private fun gateResetHint(gate: NodeDashboardViewModel.LoadGate): String? =
    when {
        // Mirrors gateTitle: no reset hint while not entitled, or for an unrecognised period.
        gate.notEntitled -> null
        gate.period == "hourly" -> "下个整点恢复"
        gate.period == "daily" -> "明天 00:00 恢复"
        gate.period == "monthly" -> "下月 1 日恢复"
        gate.period == "yearly" -> "明年 1 月 1 日恢复"
        else -> null
    }
