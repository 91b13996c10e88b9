/*
 * Callback that forwards each invocation to the stored viewModel.findRivals.
 */
package com.raldania.ipsnap.feature.watch

internal class FindRivalsAction(
  private val viewModel: AddRivalViewModel,
) : () -> Unit {
  override fun invoke() = viewModel.findRivals()
}
