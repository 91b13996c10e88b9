/*
 * Wraps AuthViewModel.submit as a no-argument function value.
 */
package com.raldania.ipsnap.feature.auth

private class SubmitAction(private val viewModel: AuthViewModel) : () -> Unit { override fun invoke() = viewModel.submit() }
