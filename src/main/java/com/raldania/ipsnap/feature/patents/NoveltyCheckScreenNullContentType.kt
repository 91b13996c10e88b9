/*
 * Returns null for every hit, giving all hits the same content type.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.NoveltyHit

object NoveltyCheckScreenNullContentType : Function1<NoveltyHit, Nothing?> {
    override fun invoke(item: NoveltyHit): Nothing? = null
}
