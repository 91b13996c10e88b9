/*
 * Click handler for one multi-pick option: calling it passes that option's code to onToggle.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.CodeLabel

// 点击多选项时，以该项的 code 切换选中。
internal class MultiPickToggleAction(
  private val onToggle: (String) -> Unit,
  private val opt: CodeLabel,
) : () -> Unit {
  override fun invoke() { onToggle(opt.code) }
}
