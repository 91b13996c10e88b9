package com.raldania.ipsnap.feature.home

import com.raldania.ipsnap.generated.model.NewsBrief

/** A date-keyed group of news briefs. */
data class NewsGroup(val date: String, val items: List<NewsBrief>)
