/*
 * Callback with no arguments that forwards each call to the view model's reload.
 */
package com.raldania.ipsnap.feature.watch

internal class PoolComparePickerReload(private val receiver: PoolComparePickerViewModel) : () -> Unit {
  override fun invoke() = receiver.reload()
}
