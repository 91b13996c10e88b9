package com.raldania.ipsnap.feature.member

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.ui.theme.DsTheme

/** 等级主色：svip 用 violet，其余用 ph。 */
@Composable
fun tierInk(tier: String): Color = if (tier == "svip") DsTheme.colors.violet else DsTheme.colors.ph

/** 等级 chip 上的字色。 */
@Composable
fun onTierInk(): Color = DsTheme.colors.onPh
