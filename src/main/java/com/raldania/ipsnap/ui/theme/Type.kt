/*
 * Defines the app's text style tokens. Typography keeps the Material defaults, DsText and DsType
 * hold fixed styles built from or alongside it, and Typo recolours a role style on demand. All
 * styles are built once when the file is loaded and then shared.
 */
package com.raldania.ipsnap.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Material 字級,由 [IpsnapTheme] 提供;沿用 Material 3 預設值。 */
val ipsnapTypography = Typography()

/** tnum 讓數字等寬,上下列的位數對齊。 */
private const val TNUM = "tnum"

/** 數字與代碼字型 token:數字用等寬數位,代碼用等寬字體。 */
object DsText {
    val identifier = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 12.sp)   // 代碼/申請號
    val label = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
    val numberSmall = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = TNUM)
    val number = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFeatureSettings = TNUM)
    /**
     * Uses monospace rather than tnum, so every glyph shares one width, not only the digits.
     */
    val statSmall = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    val stat = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM)
    /**
     * Built from stat by copy, so its size and weight follow stat and only the slant differs.
     */
    val statItalic = stat.copy(fontStyle = FontStyle.Italic)
    val readout = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM)  // 地圖讀數
    val hero = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Black, fontFeatureSettings = TNUM)    // 頁首大數字
    /**
     * This is the same style as DsType.title: titleMedium made SemiBold.
     */
    val sectionTitle = ipsnapTypography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
}

/** 文字角色 token(標題、內文、卡片、等寬說明)。 */
object DsType {
    val title = ipsnapTypography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
    val bodyM = ipsnapTypography.bodyMedium
    val bodyS = ipsnapTypography.bodySmall
    val cardTitle = ipsnapTypography.titleSmall.copy(fontWeight = FontWeight.SemiBold)
    val cardMeta = ipsnapTypography.bodySmall
    val detailMeta = ipsnapTypography.labelSmall
    /**
     * Unlike metaMono, this style is 12 sp and uses tabular figures.
     */
    val mono = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 12.sp, fontFeatureSettings = TNUM)
    val metaMono = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 11.sp)
}

/** 具名文字角色;[asStyle] 給出該角色套上指定顏色的 TextStyle。 */
enum class Typo(private val style: TextStyle) {
    AppBar(DsType.title);

    /**
     * copy leaves the shared role style untouched; each call returns a new style with only the
     * colour replaced.
     */
    fun asStyle(color: Color): TextStyle = style.copy(color = color)
}
