package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * The app reads no field of this object; its keys are ignored when decoding.
 */
@Serializable
class PatentExportItem
