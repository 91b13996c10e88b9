package com.raldania.ipsnap.feature.patents

/** A patent's spec drawings: image urls with their labels. */
internal data class SpecDrawings(val urls: List<String>, val labels: List<String>)
