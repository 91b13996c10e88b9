/*
 * Category-selection callback that hands the chosen category straight to the view model's
 * setCategory on each call.
 */
package com.raldania.ipsnap.feature.notifications

import com.raldania.ipsnap.core.IntelVerbCatalog

/** Selects the notification category to show. */
private class SetCategoryAction(
    private val viewModel: NotificationsViewModel,
) : (IntelVerbCatalog.Category) -> Unit {
    override fun invoke(category: IntelVerbCatalog.Category) = viewModel.setCategory(category)
}
