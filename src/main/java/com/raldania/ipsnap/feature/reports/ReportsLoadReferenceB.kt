/*
 * A bound reference to ReportsViewModel.load; invoking it casts the stored receiver and calls
 * load.
 */
package com.raldania.ipsnap.feature.reports

import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportsLoadReferenceB(receiver: Any) :
    FunctionReferenceImpl(0, receiver, ReportsViewModel::class.java, "load", "load()V", 0),
    () -> Any? { override fun invoke() { (receiver as ReportsViewModel).load() } }
