package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// 양도 목업 테이블: 행마다 TransferRow를 그리고, 행 사이에 구분선을 넣는다.
@Composable
fun TransferMockTable(
    rows: List<Triple<String, String, String>> = ValuationMock.TRANSFER_ROWS,
    countReleased: Boolean = true,
) {
    val c = DsTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur),
    ) {
        // Row numbers are 1-based.
        rows.forEachIndexed { idx, r ->
            TransferRow(idx + 1, r.first, r.second, r.third, countReleased)
            // Dividers go only between rows, so n rows get n−1 dividers. An empty list draws no
            // rows and no dividers.
            if (idx != rows.lastIndex) {
                // The start padding comes before the background, so the divider is inset by
                // DsSpace.margin on the start side. The height stays 0.5dp.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .padding(start = DsSpace.margin)
                        .background(c.line),
                )
            }
        }
    }
}


// 평가 항목을 담는 카드형 블록
@Composable
private fun EvalBlock(content: @Composable () -> Unit) {
    // The first padding sits outside the clip and background, so it insets the card from the
    // screen edges. The second padding sits inside the background and pads the content.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(DsTheme.colors.sur)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        content()
    }
}

@Composable
private fun EvalBlockHeader(title: String, trailing: @Composable () -> Unit = {}) {
    val c = DsTheme.colors
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = c.ink,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        // The weighted spacer pushes trailing to the end edge. The default trailing content is
        // empty.
        Spacer(Modifier.weight(1f))
        trailing()
    }
}

@Composable
private fun ScoreChip(text: String) {
    val c = DsTheme.colors
    // The clip comes before the background, so the 12%-alpha fill follows the rounded tag corners.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(c.ph.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        color = c.ph,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    ) 
}
