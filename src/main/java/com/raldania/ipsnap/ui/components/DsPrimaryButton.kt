/*
 * Wraps a Material3 Button in the design-system look: field-radius corners, a fixed primary
 * height, and ph/onPh colors unless containerColor or contentColor override them. Inside, a Row
 * puts an 18dp leading slot before a single-line label. That slot holds a spinner while loading,
 * otherwise the icon if one is given, otherwise nothing. MemberUpgradeButton reuses this with gold
 * colors, and turns fullWidth off when compact.
 */
package com.raldania.ipsnap.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 主按钮：默认 ph 底、onPh 字，撑满宽度。
 * loading 时以转圈代替图标且不接受点击；containerColor/contentColor 为 null 时用默认色。
 */
@Composable
fun DsPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    @DrawableRes icon: Int? = null,
    containerColor: Color? = null,
    contentColor: Color? = null,
    fullWidth: Boolean = true,
) {
    val c = DsTheme.colors
    // Loading disables the button just as enabled = false does, so taps are ignored and the
    // disabled colors apply; fullWidth is applied before the fixed height, which holds either way.
    Button(
        onClick = onClick,
        modifier = modifier.then(if (fullWidth) Modifier.fillMaxWidth() else Modifier).height(DsSize.buttonPrimary),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(DsRadius.field),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor ?: c.ph, contentColor = contentColor ?: c.onPh),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), verticalAlignment = Alignment.CenterVertically) {
            // The spinner takes the icon's place, so the label does not shift while loading.
            if (loading) {
                // The spinner takes LocalContentColor, which Button provides from contentColor, so
                // it matches the label color.
                CircularProgressIndicator(Modifier.size(18.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
            } else if (icon != null) {
                Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp))
            }
            // A long label is cut to one line with an ellipsis rather than growing past the fixed
            // button height.
            Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        }
    }
}
