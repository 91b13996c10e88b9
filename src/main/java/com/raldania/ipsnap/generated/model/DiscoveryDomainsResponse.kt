package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** 域预设列表响应。 */
@Serializable
data class DiscoveryDomainsResponse(
    val items: List<DomainPreset>,
    val meta: DiscoveryMeta,
)
