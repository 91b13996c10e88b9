/*
 * Wraps AuthViewModel.onOtpChange as a function taking the new code.
 */
package com.raldania.ipsnap.feature.auth

private class OtpChangeAction(private val viewModel: AuthViewModel) : (String) -> Unit { override fun invoke(value: String) = viewModel.onOtpChange(value) }
