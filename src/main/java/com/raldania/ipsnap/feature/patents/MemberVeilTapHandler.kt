package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Swallows taps on the member veil; the tap itself does nothing. */
internal object MemberVeilTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The tap is consumed here, so it never reaches content beneath the veil.
        detectTapGestures { _: Offset -> }
    }
}
