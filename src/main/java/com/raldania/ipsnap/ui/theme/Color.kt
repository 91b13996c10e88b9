/*
 * Defines the app's light and dark color palettes as two `DsColors` sets built from private hex
 * constants. `opaque` forces full alpha onto a 24-bit RGB value, and `translucent` sets an
 * explicit alpha on it instead. Each role has a Light and a Dark constant, and `DsLightColors` and
 * `DsDarkColors` pair them field by field. A few constants, such as `OnMemberGold`,
 * `MemberGoldTop` and `PaperCream`, are used unchanged in both modes.
 */
package com.raldania.ipsnap.ui.theme

import androidx.compose.ui.graphics.Color

// ---- Helpers ----------------------------------------------------------------

private fun opaque(hex: Long): Color = Color(hex or 0xFF000000L)

/** A solid RGB color at the given alpha. */
private fun translucent(hex: Long, alpha: Float): Color =
    Color(hex).copy(alpha = alpha)

// ---- Backgrounds and surfaces -----------------------------------------------

private val BgLight = opaque(0xF2F2F7)
/**
 * `opaque` ORs in the alpha byte, so 0x0B1016 becomes 0xFF0B1016; any alpha bits already in the
 * argument are overwritten with 0xFF.
 */
private val BgDark = opaque(0x0B1016)
private val BgPlainLight = opaque(0xFFFFFF)
/**
 * In dark mode `bgPlain` has the same value as `bg` (0x0B1016), while light mode separates them
 * (0xF2F2F7 versus white).
 */
private val BgPlainDark = opaque(0x0B1016)

/**
 * `SurLight` has the same value as `BgPlainLight` (0xFFFFFF), so in light mode a surface placed on
 * a plain background shows no color difference.
 */
private val SurLight = opaque(0xFFFFFF)
private val SurDark = opaque(0x121822)
private val Sur2Light = opaque(0xE5E5EA)
private val Sur2Dark = opaque(0x1A2230)
private val SkeletonLight = opaque(0xD1D1D6)
private val SkeletonDark = opaque(0x243040)

private val LineLight = translucent(0x3C3C43, 0.18f)
/**
 * The dark-mode line uses a much lower alpha (0.09) than the light-mode line.
 */
private val LineDark = translucent(0xE2F0F4, 0.09f)

private val InkLight = opaque(0x1C1C1E)
private val InkDark = opaque(0xE9F1F4)
private val Ink2Light = opaque(0x6C6C70)
private val Ink2Dark = opaque(0x9AAAB5)
private val Ink3Light = opaque(0x9E9EA3)
private val Ink3Dark = opaque(0x5E6C77)
private val Ink4Light = opaque(0xC7C7CC)
private val Ink4Dark = opaque(0x3C4852)

private val PhLight = opaque(0x007AFF)
private val PhDark = opaque(0x3EE0B8)
/**
 * The dim variants reuse the same RGB as `PhLight` and `PhDark` at 12–13% alpha, so a change to
 * either `ph` value must be repeated here.
 */
private val PhDimLight = translucent(0x007AFF, 0.12f)
private val PhDimDark = translucent(0x3EE0B8, 0.13f)
/**
 * `onPh` is meant to be read on top of `ph`: white on 0x007AFF in light mode, near-black on
 * 0x3EE0B8 in dark mode.
 */
private val OnPhLight = opaque(0xFFFFFF)
private val OnPhDark = opaque(0x07120E)

// ---- Accents -----------------------------------------------------------------

private val AmberLight = opaque(0xFF9500)
private val AmberDark = opaque(0xF2B33D)
private val GoldLight = opaque(0x8A6A18)
private val GoldDark = opaque(0xD9B84A)
private val CoralLight = opaque(0xFF3B30)
private val CoralDark = opaque(0xFF6D54)
private val VioletLight = opaque(0xAF52DE)
private val VioletDark = opaque(0xA78BFA)
private val CyanLight = opaque(0x30B0C7)
private val CyanDark = opaque(0x58B6E4)
private val JadeLight = opaque(0x34C759)
private val JadeDark = opaque(0x5FC12D)

// ---- Bar ramp b1..b6 ----------------------------------------------------------

private val B1Light = opaque(0x2E77CC)
/**
 * These twelve constants feed the `treemap` lists in order, with index 0 holding b1 and index 5
 * holding b6.
 */
private val B1Dark = opaque(0x3D77B8)
private val B2Light = opaque(0x1F9E84)
private val B2Dark = opaque(0x35A18B)
private val B3Light = opaque(0x7D6BD6)
private val B3Dark = opaque(0x8B7BD8)
private val B4Light = opaque(0xC88F3E)
private val B4Dark = opaque(0xC99245)
private val B5Light = opaque(0x5793B2)
private val B5Dark = opaque(0x5E8FA8)
private val B6Light = opaque(0xBE5B78)
private val B6Dark = opaque(0xB56A7E)

// ---- Roles ------------------------------------------------------------------

private val AccentSoftLight = opaque(0xE6F2FF)
private val AccentSoftDark = opaque(0x17324E)
private val NeutralTextLight = opaque(0x3B4454)
private val NeutralTextDark = opaque(0xC7CDD6)
private val NeutralFillLight = opaque(0xEDEFF2)
private val NeutralFillDark = opaque(0x2A2C31)
private val MemberTextLight = opaque(0x78350F)
private val MemberTextDark = opaque(0xF3C264)
/**
 * `OnMemberGold` has the same value as `MemberTextLight` (0x78350F); editing one does not change
 * the other.
 */
private val OnMemberGold = opaque(0x78350F)      // shared by both modes
/** Cream letters on a `ph` well; shared by both modes. */
val PaperCream = opaque(0xFFF8E8)

// ---- Member tints -----------------------------------------------------------

private val MemberGoldLight = opaque(0xF59E0B)
/**
 * `MemberGoldTop` has no Dark counterpart and is passed to both palettes.
 */
private val MemberGoldTop = opaque(0xFDE047)
private val MemberGoldDark = opaque(0xF5B133)
private val MemberSoftLight = opaque(0xFEF6E0)
private val MemberSoftDark = opaque(0x33280E)

/**
 * Every DsColors field is set here and again in DsDarkColors. treemap keeps b1..b6 in order, six
 * entries in each mode.
 */
val DsLightColors = DsColors(
    bg = BgLight,
    bgPlain = BgPlainLight,
    sur = SurLight,
    sur2 = Sur2Light,
    skeleton = SkeletonLight,
    line = LineLight,
    ink = InkLight,
    ink2 = Ink2Light,
    ink3 = Ink3Light,
    ink4 = Ink4Light,
    ph = PhLight,
    phDim = PhDimLight,
    onPh = OnPhLight,
    amber = AmberLight,
    gold = GoldLight,
    coral = CoralLight,
    violet = VioletLight,
    cyan = CyanLight,
    jade = JadeLight,
    treemap = listOf(
        B1Light,
        B2Light,
        B3Light,
        B4Light,
        B5Light,
        B6Light,
    ),
    accentSoft = AccentSoftLight,
    neutralText = NeutralTextLight,
    neutralFill = NeutralFillLight,
    memberText = MemberTextLight,
    onMemberGold = OnMemberGold,
    memberGoldTop = MemberGoldTop,
    memberGold = MemberGoldLight,
    memberSoft = MemberSoftLight,
)

/**
 * Mirrors `DsLightColors` field by field. Its `treemap` also holds six entries in the same b1..b6
 * order, so an index picks the same ramp slot in either mode.
 */
val DsDarkColors = DsColors(
    bg = BgDark,
    bgPlain = BgPlainDark,
    sur = SurDark,
    sur2 = Sur2Dark,
    skeleton = SkeletonDark,
    line = LineDark,
    ink = InkDark,
    ink2 = Ink2Dark,
    ink3 = Ink3Dark,
    ink4 = Ink4Dark,
    ph = PhDark,
    phDim = PhDimDark,
    onPh = OnPhDark,
    amber = AmberDark,
    gold = GoldDark,
    coral = CoralDark,
    violet = VioletDark,
    cyan = CyanDark,
    jade = JadeDark,
    treemap = listOf(
        B1Dark,
        B2Dark,
        B3Dark,
        B4Dark,
        B5Dark,
        B6Dark,
    ),
    accentSoft = AccentSoftDark,
    neutralText = NeutralTextDark,
    neutralFill = NeutralFillDark,
    memberText = MemberTextDark,
    onMemberGold = OnMemberGold,
    memberGoldTop = MemberGoldTop,
    memberGold = MemberGoldDark,
    memberSoft = MemberSoftDark,
)
