/*
 * Callback that forwards each invocation to the stored viewModel.toggleAllRivals.
 */
package com.raldania.ipsnap.feature.watch

internal class ToggleAllRivalsAction(
  private val viewModel: AddRivalViewModel,
) : () -> Unit {
  override fun invoke() = viewModel.toggleAllRivals()
}
