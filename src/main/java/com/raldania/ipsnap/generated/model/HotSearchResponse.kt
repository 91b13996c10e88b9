/*
 * Wraps hot search terms as plain strings; terms has no default, so decoding requires that key.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class HotSearchResponse(
    /// 热搜词列表
    public val terms: List<String>,
)
