package com.raldania.ipsnap.data

/**
 * subtitle and trailing may be null.
 */
data class DeepRow(val title: String, val subtitle: String? = null, val trailing: String? = null)
