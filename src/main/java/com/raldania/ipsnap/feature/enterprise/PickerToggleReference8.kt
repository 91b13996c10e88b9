/*
 * Bound reference to toggle on one BenchmarkViewModel: invoking it with a string casts the stored
 * receiver back and calls toggle with it.
 */
package com.raldania.ipsnap.feature.enterprise

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PickerToggleReference8(viewModel: BenchmarkViewModel) : FunctionReferenceImpl(
      1,
      viewModel,
      BenchmarkViewModel::class.java,
      "toggle",
      "toggle(Ljava/lang/String;)V",
      0), (String) -> Any? {
    override fun invoke(item: String) {
        (receiver as BenchmarkViewModel).toggle(item)
    }
}
