/*
 * Holds a counter flow that collectors watch to know when to reload roster data.
 */
package com.raldania.ipsnap.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * roster 变更信号（Hilt 单例）。每次 [bump] 递增 [version]，收集方据此重拉。
 */
@Singleton
class RosterSignal @Inject constructor() {
    private val _version = MutableStateFlow(0)
    val version: StateFlow<Int> = _version.asStateFlow()

    /**
     * The value changes on every call, so StateFlow, which ignores assignments of an equal value,
     * never swallows a bump.
     */
    fun bump() { _version.value = _version.value + 1 }
}
