/*
 * Groups the app's color tokens into one immutable data class: surfaces, text inks, the primary
 * action color, accent hues, a treemap palette and member-tier colors. The getter aliases below it
 * each return one base token. They are not constructor parameters, so equals, hashCode and copy
 * ignore them, and copy(ink = x) changes every ink alias at once.
 */
package com.raldania.ipsnap.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 顏色 token
 */
data class DsColors(
    val bg: Color,          // 頁面底色
    val bgPlain: Color,     // 純背景
    val sur: Color,         // 卡片底
    val sur2: Color,        // 次要表面
    // 骨架屏背景色
    val skeleton: Color,
    val line: Color,        // 分隔線/描邊
    val ink: Color,         // 文字_主要
    val ink2: Color,        // 文字_次要
    val ink3: Color,        // 文字_輔助
    val ink4: Color,        // 文字_最弱(序號、空段)
    val ph: Color,          // 主操作底
    val phDim: Color,       // 主操作底(低強調)
    val onPh: Color,        // 主操作字
    val amber: Color,
    val gold: Color,
    val coral: Color,
    val violet: Color,
    val cyan: Color,
    val jade: Color,
    val treemap: List<Color>,
    // 半透明淡色
    val accentSoft: Color,
    // 灰階深字
    val neutralText: Color,
    // 灰階表面
    val neutralFill: Color,
    val memberText: Color,      // 會員字色
    val onMemberGold: Color,    // 金牌表面上的深色字
    val memberGoldTop: Color,   // 金牌漸層頂
    val memberGold: Color,      // 金牌漸層底
    val memberSoft: Color,      // 會員低強調底
) {
    // 畫面沿用的別名,各自指向上面同義的 token
    val ink1: Color get() = ink
    /**
     * Every ink alias has no backing field and reads ink again on each access.
     */
    val text: Color get() = ink
    val textMain: Color get() = ink
    val textPrimary: Color get() = ink
    val labelPrimary: Color get() = ink
    val ink_0d7: Color get() = ink
    val textSub: Color get() = ink2
    val labelSecondary: Color get() = ink2
    val ink2_0d7: Color get() = ink2
    val textTertiary: Color get() = ink3
    val textCaption: Color get() = ink3
    val textFoot: Color get() = ink3
    val line_0d7: Color get() = line
    val divider: Color get() = line
    val hair: Color get() = line
    val hairline: Color get() = line
    val bdSub: Color get() = line
    val bg_0d7: Color get() = bg
    val surfaceContainer: Color get() = bg   // 同 Theme.kt 的 surfaceContainer
    val sur_0d7: Color get() = sur
    val bgAlt: Color get() = sur2
    /**
     * These five names all return ph, so blue shows whatever ph holds, even when it is not blue.
     */
    val ac: Color get() = ph
    val accent: Color get() = ph
    val primary: Color get() = ph
    val blue: Color get() = ph
    val signal: Color get() = ph
    /**
     * ok resolves to jade, so changing jade also changes ok.
     */
    val ok: Color get() = jade
}
