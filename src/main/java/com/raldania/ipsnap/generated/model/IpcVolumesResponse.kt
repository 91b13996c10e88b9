package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Code counts per section, class and subclass, plus optional legacy subclass entries.
 *
 * @param meta response metadata
 * @param sections counts per section code
 * @param classes counts per class code
 * @param subclasses counts per subclass code
 * @param legacySubclasses legacy subclass entries, if present
 */
@Serializable

data class IpcVolumesResponse (

    @SerialName(value = "meta")
    val meta: IpcVolumesResponseMeta,

    @SerialName(value = "sections")
    val sections: kotlin.collections.List<CodeCount>,

    @SerialName(value = "classes")
    val classes: kotlin.collections.List<CodeCount>,

    @SerialName(value = "subclasses")
    val subclasses: kotlin.collections.List<CodeCount>,

    @SerialName(value = "legacySubclasses")
    val legacySubclasses: kotlin.collections.List<IpcVolumesResponseLegacySubclassesInner>? = null

)
