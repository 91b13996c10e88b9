/*
 * Click handler that hides the keyboard when one was given, then picks the stored item.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.ui.platform.SoftwareKeyboardController
import com.raldania.ipsnap.generated.model.EnterpriseSearchItem

internal class PickItemAction(
  private val keyboard: SoftwareKeyboardController?,
  private val viewModel: AddRivalViewModel,
  private val item: EnterpriseSearchItem,
) : () -> Unit {
  override fun invoke() {
    // A null controller just skips hiding.
    keyboard?.hide()
    viewModel.pick(item)
  }
}
