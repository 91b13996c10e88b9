package com.raldania.ipsnap.feature.profile

/** 常见问题条目。 */
internal data class FaqEntry(val question: String, val answer: String)
