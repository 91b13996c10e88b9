/*
 * Supplies the KeyModule key-set value for InvoiceViewModel as a Dagger factory: get boxes the
 * result of provide, which forwards to KeyModule.provide and so always yields true.
 */
package com.raldania.ipsnap.feature.member;

import dagger.internal.Factory;

public final class InvoiceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InvoiceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InvoiceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, the first time create touches this holder.
   */
  private static final class InstanceHolder {
    static final InvoiceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InvoiceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
