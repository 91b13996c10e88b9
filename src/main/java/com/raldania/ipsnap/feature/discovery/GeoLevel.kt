/*
 * Names the two GeoJSON asset files that the map can load as data bands.
 */
package com.raldania.ipsnap.feature.discovery

/** 数据带（geojson 资源）。 */
enum class GeoLevel(internal val asset: String) {
    WORLD("world_countries.geojson.json"),
    CHINA_PROVINCES("cn_provinces.geojson.json"),
}
