package com.raldania.ipsnap.feature.reports

import kotlin.jvm.internal.FunctionReferenceImpl

// ReportsViewModel.load() 的函数引用。
private class ReportsLoadReferenceA(receiver: Any) :
    FunctionReferenceImpl(0, receiver, ReportsViewModel::class.java, "load", "load()V", 0),
    () -> Any? { override fun invoke() { (receiver as ReportsViewModel).load() } }
