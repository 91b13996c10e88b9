package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Year filter of a search; carries no properties.
 */
@Serializable

class SearchFiltersYear (

)
