package com.raldania.ipsnap.feature.watch

// Callback bound to a single AddRivalViewModel action.
internal class ClearSeedAction(
  private val viewModel: AddRivalViewModel,
) : () -> Unit {
  /**
   * Each call forwards to clearSeed and keeps no state of its own.
   */
  override fun invoke() = viewModel.clearSeed()
}
