package com.raldania.ipsnap.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** True when the active palette is the dark one. */
@Composable
@ReadOnlyComposable
internal fun isDark(): Boolean = LocalDsColors.current === DsDarkColors
