/*
 * Pinch-zoom and pan handler for a page: each event multiplies the shared zoom by the pinch
 * factor, keeps it within 1 to 4, and limits the pan so the page edges stay outside the view.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** 页面缩放平移手势：双指捏合/平移（缩小回 1 时复位偏移）。 */
internal class PdfPageTransformHandler(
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
                    // At scale 1 the allowed range is zero, so the offset resets.
                    Offset.Zero
                } else {
                    // The pan delta is added to the previous offset before clamping.
                    clampPageOffset(viewW, viewH, offset.value + pan, s)
                }
        }
    }
}

/**
 * 平移限位：按中心缩放 [scale] 倍后，页面每边多出 (scale − 1) × 尺寸 / 2，偏移不超过它，
 * 页面边缘不会拖进视口内。
 */
internal fun clampPageOffset(viewW: Float, viewH: Float, offset: Offset, scale: Float): Offset {
    // Example: viewW 1000 at scale 2 gives maxX 500, so x stays within −500..500.
    val maxX = viewW * (scale - 1f) / 2f
    val maxY = viewH * (scale - 1f) / 2f
    return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
}
