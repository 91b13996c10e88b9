/*
 * Runs the tap detector with an empty callback, so every detected tap is discarded.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** 空的点击处理:接住点击,但不做任何事。 */
val MemberVeilTapHandler = PointerInputEventHandler {
    detectTapGestures { }
}
