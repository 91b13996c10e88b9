package com.raldania.ipsnap.feature.patents

/** One node of a progress timeline: its name, optional date and whether it is active. */
internal data class ProgressNode(val name: String, val date: String?, val active: Boolean)
