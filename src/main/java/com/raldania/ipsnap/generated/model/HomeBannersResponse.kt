/*
 * Wraps a list of HomeBanner for kotlinx.serialization; items has no default, so decoding fails
 * without it.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class HomeBannersResponse(
    /// 轮播图
    public val items: List<HomeBanner>,
)
