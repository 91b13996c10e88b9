package com.raldania.ipsnap.feature.patents

/**
 * Passes the search field's new text to the view model as the query.
 */
internal class SetQueryAction(private val viewModel: PatentSearchViewModel) : (String) -> Unit {
    /**
     * Every edit is forwarded as it arrives, empty strings included.
     */
    override fun invoke(value: String) = viewModel.setQuery(value)
}
