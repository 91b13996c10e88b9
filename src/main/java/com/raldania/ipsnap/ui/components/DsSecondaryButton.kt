/*
 * Wraps OutlinedButton with a 1dp line-colored border, field-radius corners, the fixed secondary
 * height and ink as the content color. Unlike DsPrimaryButton it has no loading, icon or fullWidth
 * options, so its width comes only from the caller's modifier, and its one-line label sets no
 * ellipsis.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsTheme

/** 次要按钮：line 描边、ink 字，高度 buttonSecondary。 */
@Composable
fun DsSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val c = DsTheme.colors
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(DsSize.buttonSecondary),
        enabled = enabled,
        shape = RoundedCornerShape(DsRadius.field),
        border = BorderStroke(1.dp, c.line),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = c.ink),
    ) {
        Text(text, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
    }
}
