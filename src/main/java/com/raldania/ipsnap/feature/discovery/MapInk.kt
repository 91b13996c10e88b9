/*
 * Defines the map page's two fixed palettes for canvas, grid, borders, selection and a five-step
 * ramp. The constructor is private, so Light and Dark are the only instances, and both are built
 * once in the companion and shared. Callers pick one palette and read all of its colours from it,
 * so every field must be set in both.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.ui.graphics.Color

/** 地图页专用配色（底色/网格/边界 + 5 级占比色带）。 */
internal class MapInk private constructor(
    val canvas: Color,
    val gridMinor: Color,       // 细网格线
    val gridMajor: Color,       // 主网格线
    val noData: Color,          // 无数据地块填充
    val noDataStroke: Color,    // 无数据地块外轮廓线
    val provinceBorder: Color,  // 省级界线
    val nationalBorder: Color,  // 国家边界线
    val topSelected: Color,     // 入选地块外轮廓
    val instrument: Color,
    val ramp: List<Color>,      // 5 级占比色带
) {
    companion object {
        /**
         * Each ramp has five entries, and both palettes keep the same order, so a ramp index
         * selects the matching step in either theme.
         */
        val Light = MapInk(
            canvas = Color(0xFFF7F9FB),
            gridMinor = Color(0xFFEAECEE),
            gridMajor = Color(0xFFDADCE0),
            noData = Color(0xFFECEDEE),
            noDataStroke = Color(0xFFD1D4DA),
            provinceBorder = Color(0xFFC6CBD4),
            nationalBorder = Color(0xFFAEB6C4),
            topSelected = Color(0xFF1C0D00),
            instrument = Color(0xFF1C1C1E),
            ramp = listOf(
                Color(0xFFF5B63A),
                Color(0xFFE39309),
                Color(0xFFB46E05),
                Color(0xFF573101),
                Color(0xFF281400),
            ),
        )
        /**
         * Dark supplies every field that Light does, so a caller choosing by theme can swap one
         * whole palette for the other.
         */
        val Dark = MapInk(
            canvas = Color(0xFF08090B),
            gridMinor = Color(0xFF14161A),
            gridMajor = Color(0xFF1E2126),
            noData = Color(0xFF131518),
            noDataStroke = Color(0xFF24272C),
            provinceBorder = Color(0xFF2A2E34),
            nationalBorder = Color(0xFF3A3F47),
            topSelected = Color(0xFFFFF0DC),
            instrument = Color(0xFFFFFFFF),
            ramp = listOf(
                Color(0xFF4A3000),
                Color(0xFF6B4600),
                Color(0xFF9A6600),
                Color(0xFFFFAA00),
                Color(0xFFFFE3BE),
            ),
        )
    }
}
