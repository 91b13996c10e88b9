/*
 * Records PaymentViewModel's fully qualified name, the string form of BindsModule's class key.
 */
package com.raldania.ipsnap.feature.payment;

public final class PaymentViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PaymentViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.payment.PaymentViewModel";
}
