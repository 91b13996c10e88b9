package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** 页面缩放平移手势：双指捏合/平移（缩小回 1 时复位偏移）。 */
private class PdfPageTransformHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
    private val viewW: Float,
    private val viewH: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
            val s = (scale.floatValue * zoom).coerceIn(1f, 4f)
            scale.floatValue = s
            offset.value =
                if (s <= 1f) {
                    Offset.Zero
                } else {
                    // The pan is added first, then clamped using the new scale s.
                    clampPageOffset(viewW, viewH, offset.value + pan, s)
                }
        }
    }
}
