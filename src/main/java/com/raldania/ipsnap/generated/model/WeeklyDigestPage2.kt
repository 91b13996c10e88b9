/*
 * Serializable page with a verdict that may be null but must be present, plus an optional theme
 * and drop reason; the drop reason's serializer must be registered contextually at runtime.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class WeeklyDigestPage2(
    public val verdict: String?,
    public val theme: ThemeFocus? = null,
    @Contextual
    public val dropReason: ThemeDropReason? = null,
)
