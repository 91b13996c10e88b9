package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.StatusKind

/**
 * 选池弹层里的单行成员选择:点击切换是否加入对比列表。
 * 已选满 5 个时,未选中的行不可点并以 0.4 透明度显示。
 */
@Composable
fun PickRow(pick: PoolComparePickerViewModel.Pick, list: MutableList<String>) {
    val colors = DsTheme.colors
    val on = pick.pid in list
    // Rows already selected are never disabled, so a member can still be removed once five are
    // chosen; only unselected rows lock at the cap.
    val full = list.size >= 5 && !on
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .clickable(enabled = !full) {
                // The size check repeats the five-item cap, so the list cannot grow past five even
                // if this click runs after another add but before recomposition updates full.
                if (on) list.remove(pick.pid)
                else if (list.size < 5) list.add(pick.pid)
            }
            .padding(DsSpace.margin)
            .alpha(if (full) 0.4f else 1f),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            painter = painterResource(if (on) R.drawable.ic_check_circle_filled else R.drawable.ic_circle),
            contentDescription = if (on) "取消选择" else "选择对比",
            tint = if (on) colors.ph else colors.ink3,
            modifier = Modifier.size(22.dp)
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.Start) {
            // A null or blank title shows the fallback label instead of an empty line.
            Text(
                pick.title?.takeIf { it.isNotBlank() } ?: "未知专利",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                val statusTxt = pick.statusText
                // The chip appears only when status text exists; a code that StatusKind does not
                // recognise falls back to the neutral colour.
                if (statusTxt != null) {
                    val k = StatusKind.of(pick.statusCode)
                    val c = if (k != null) k.color else colors.neutralText
                    Chip(statusTxt, c, false)
                }
                Text(pick.patentAn, style = DsText.identifier, color = colors.ink3, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
