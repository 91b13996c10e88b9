package com.raldania.ipsnap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 卡片：sur 底、card 圆角；border 时描一圈淡强调色边。
 * onClick 为 null 时卡片不可点。
 */
@Composable
fun DsClickCard(
    accent: DsAccent = DsAccent.Neutral,
    modifier: Modifier = Modifier,
    border: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(DsRadius.card)
    // Clip comes first so the fill and the ripple follow the corners; padding comes last so the
    // whole card takes taps.
    Column(
        modifier = modifier
            .clip(shape)
            .background(DsTheme.colors.sur)
            .then(if (border) Modifier.border(1.dp, accent.color.copy(alpha = 0.35f), shape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(DsSpace.margin),
        content = content,
    )
}
