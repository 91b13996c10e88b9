package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** A list of favorites. */
@Serializable
data class FavoritesResponse(
    val items: List<Favorite>
)
