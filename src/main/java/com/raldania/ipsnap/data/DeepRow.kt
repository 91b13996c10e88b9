package com.raldania.ipsnap.data

/**
 * detail and date may be null.
 */
data class DeepRow(val title: String, val detail: String?, val date: String?)
