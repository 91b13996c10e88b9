/*
 * Double-tap handler that toggles page zoom between 1x and 2x, writing the same scale and offset
 * state the pinch handler uses.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** 双击缩放切换手势：1x ↔ 2x。 */
internal class PdfPageDoubleTapHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = {
                if (scale.floatValue > 1f) {
                    // Any zoom above 1, including pinch values like 3.5, snaps back to 1.
                    scale.floatValue = 1f
                    // At scale 1, clampPageOffset allows no offset, so the pan is reset as well.
                    offset.value = Offset.Zero
                } else {
                    scale.floatValue = 2f
                }
            },
        )
    }
}
