/*
 * One distribution slice: a label, its share and its count.
 */
package com.raldania.ipsnap.feature.discovery

data class NodeSlice(val label: String, val share: Double, val count: Int)
