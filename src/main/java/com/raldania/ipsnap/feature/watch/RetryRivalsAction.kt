/*
 * Callback that forwards each invocation to the stored viewModel.retryRivals.
 */
package com.raldania.ipsnap.feature.watch

internal class RetryRivalsAction(
  private val viewModel: AddRivalViewModel,
) : () -> Unit {
  override fun invoke() = viewModel.retryRivals()
}
