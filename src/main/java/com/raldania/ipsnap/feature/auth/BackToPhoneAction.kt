/*
 * Wraps AuthViewModel.backToPhone as a no-argument function value.
 */
package com.raldania.ipsnap.feature.auth

private class BackToPhoneAction(private val viewModel: AuthViewModel) : () -> Unit { override fun invoke() = viewModel.backToPhone() }
