/*
 * Carries the fields needed to create a domain subscription, for kotlinx.serialization; scope and
 * notify may be omitted.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class DomainSubscriptionCreate(
    public val name: String,
    @Contextual
    public val dimension: SubscriptionDimension,
    public val target: SubscriptionTarget,
    public val scope: List<String>? = null,
    public val notify: SubscriptionNotifyInput? = null,
)
