/*
 * Carries optional name and notify updates; each field defaults to null when absent.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class DomainSubscriptionPatch(
    public val name: String? = null,
    public val notify: SubscriptionNotifyInput? = null,
)
