/*
 * Hosts the tier comparison table on a scrolling page with a back-arrow top bar and a footnote
 * under the table. The tier argument is passed straight to PrivilegeCompareTable as the selected
 * column. The screen holds no state of its own and reads only theme colours.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 会员权益对比页：非会员 / VIP / SVIP 三档横向对比表，[tier] 所在列高亮（null 不高亮）。 */
@Composable
fun PrivilegeCompareScreen(
    tier: String?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // Scaffold's inner padding is applied before the scroll, so the table starts below the top
    // bar, while the margin sits inside the scroll and moves with the content.
    Scaffold(
        modifier = modifier,
        containerColor = colors.bg,
        topBar = {
            TopAppBar(
                title = { Text("权益对比") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
    ) { inner ->
        Column(
            Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState())
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            PrivilegeCompareTable(selectedTier = tier)
            // The footnote shares the scroll with the table, so on short screens it is reached by
            // scrolling.
            Text(
                "会员为年度订阅，到期不自动续费；报告价格为单份购买价。",
                color = colors.ink3,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
