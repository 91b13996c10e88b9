package com.raldania.ipsnap.feature.patents

/**
 * Default `contentType` for the results list: always `null`, so every row shares one content type.
 */
internal val ResultsNullContentType: (Any?) -> Any? = { null }
