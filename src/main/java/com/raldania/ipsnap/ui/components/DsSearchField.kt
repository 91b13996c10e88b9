/*
 * Draws a rounded search bar that runs in one of two modes, chosen by whether onClick is set. With
 * onClick, the row is a tap target that shows value or the placeholder as plain text. Without it,
 * a single-line BasicTextField edits value through onValueChange, and the caller must feed the new
 * text back as value. The keyboard's search action calls onSearch if one is given. After the text
 * come the trailing slot and, when onClear is set and value is not empty, a clear icon.
 */
package com.raldania.ipsnap.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing

/**
 * 搜索框：sur2 底、field 圆角，前置图标 + 单行输入。
 *  - onSearch：键盘搜索键
 *  - onClear：有内容时显示清除钮
 *  - trailing：清除钮前的附加内容（如加载转圈）
 *  - onClick 非空时只作点击入口，不可输入
 */
@Composable
fun DsSearchField(
    value: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit = {},
    onSearch: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    @DrawableRes leadingIcon: Int = R.drawable.ic_search,
    focusRequester: FocusRequester? = null,
) {
    val c = DsTheme.colors
    val style = MaterialTheme.typography.bodyMedium
    // Clip and background come before clickable so the ripple stays inside the rounded field;
    // horizontal padding comes last so the whole row, padding included, takes taps.
    Row(
        modifier = modifier
            .height(DsSize.searchField)
            .dsFocusRing()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(c.sur2)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(painterResource(leadingIcon), contentDescription = null, tint = c.ink3, modifier = Modifier.size(18.dp))
        if (onClick != null) {
            // Tap-target mode: the text only shows, the tap goes to onClick.
            Text(value.ifEmpty { placeholder }, Modifier.weight(1f), color = if (value.isEmpty()) c.ink3 else c.ink, maxLines = 1, overflow = TextOverflow.Ellipsis, style = style)
        } else {
            // Weight 1f lets the input take the room left by the icon, the trailing slot and the
            // clear icon; the focusRequester is attached only when one is passed, so callers can
            // move focus here.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f).then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                singleLine = true,
                textStyle = style.copy(color = c.ink),
                cursorBrush = SolidColor(c.ph),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch?.invoke() }),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn under the inner field only while value is
                        // empty, so it vanishes on the first typed character.
                        if (value.isEmpty()) Text(placeholder, color = c.ink3, maxLines = 1, overflow = TextOverflow.Ellipsis, style = style)
                        inner()
                    }
                },
            )
        }
        trailing?.invoke()
        // In tap-target mode the clear icon still shows when onClear is set and value is not
        // empty, and its own clickable takes that tap, so onClick does not fire.
        if (onClear != null && value.isNotEmpty()) {
            // Clipping to a 50% rounded shape makes the ripple a circle over the 18dp icon.
            Icon(
                painterResource(R.drawable.ic_cancel_filled),
                contentDescription = "清除",
                tint = c.ink3,
                modifier = Modifier.size(18.dp).clip(RoundedCornerShape(50)).clickable(onClick = onClear),
            )
        }
    }
}
