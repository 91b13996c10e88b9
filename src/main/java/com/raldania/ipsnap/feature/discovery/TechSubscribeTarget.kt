package com.raldania.ipsnap.feature.discovery

/**
 * The tech scope a node dashboard can subscribe to; built by techSubscribeTarget.
 */
internal data class TechSubscribeTarget(
    val name: String,
    val taxonomy: String,
    val code: String,
    val level: Int,
    val scopeNote: String,
)
