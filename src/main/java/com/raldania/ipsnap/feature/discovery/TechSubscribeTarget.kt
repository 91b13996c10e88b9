package com.raldania.ipsnap.feature.discovery

/**
 * Private to this file, so only code in this file constructs it.
 */
private data class TechSubscribeTarget(
    val name: String,
    val taxonomy: String,
    val code: String,
    val level: Int,
    val scopeNote: String,
)
