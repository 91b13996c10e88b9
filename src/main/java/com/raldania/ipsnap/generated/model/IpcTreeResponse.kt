/*
 * Holds three lists of code labels plus optional legacy subclasses, serializable with
 * kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * legacySubclasses defaults to null, so decoded input may omit that field.
 */
@Serializable data class IpcTreeResponse(val sections: List<CodeLabel>, val classes: List<CodeLabel>, val subclasses: List<CodeLabel>, val legacySubclasses:
      List<IpcLegacySubclass>? = null)
