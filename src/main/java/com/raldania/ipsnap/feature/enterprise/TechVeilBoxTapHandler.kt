/*
 * Runs a tap detector whose onTap is empty, so the box takes part in tap gestures without acting
 * on them.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// 空 onTap：只消费点击事件，不做任何处理。
private object TechVeilBoxTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }
}
