package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Pointer handler for the limit barrier. It consumes taps and does nothing with them, so a
 * tap on the barrier has no effect. It captures nothing, so one shared instance is reused.
 */
internal val LimitBarrierTapHandler = PointerInputEventHandler { detectTapGestures(onTap = { }) }
