/*
 * Wraps AuthViewModel.resendCode as a no-argument function value.
 */
package com.raldania.ipsnap.feature.auth

private class ResendCodeAction(private val viewModel: AuthViewModel) : () -> Unit { override fun invoke() = viewModel.resendCode() }
