/*
 * Zero-argument callback that forwards to the view model's dismissLogin.
 */
package com.raldania.ipsnap.feature.chat

internal class DismissLoginAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissLogin()
    }
}
