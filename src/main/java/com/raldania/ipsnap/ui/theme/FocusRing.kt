package com.raldania.ipsnap.ui.theme

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Draws a 2dp `ph` ring in [shape] while this element or one of its children has focus.
 * Returns the modifier without a ring otherwise.
 */
@Composable
fun Modifier.dsFocusRing(
    shape: Shape = RoundedCornerShape(DsRadius.field),
): Modifier {
    val c = DsTheme.colors
    // Focus state is remembered per call site and flips on each focus event, recomposing to add or
    // drop the ring.
    var focused by remember { mutableStateOf(false) }
    // hasFocus also counts a focused child, so a focused inner field rings its container too.
    return this
        .onFocusChanged { focused = it.hasFocus }
        .then(
            if (focused) Modifier.border(
                2.dp,
                c.ph,
                shape,
            ) else Modifier,
        )
}
