/*
 * Exposes KeyModule's key-set entry for PdfPreviewViewModel as a Dagger factory. get boxes the
 * true from provide, and create always returns the one shared instance.
 */
package com.raldania.ipsnap.feature.reports;

import dagger.internal.Factory;

public final class PdfPreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PdfPreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PdfPreviewViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class defers creating the instance until create is first called, and the JVM's
     * class initialisation makes this thread-safe.
     */
    static final PdfPreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PdfPreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
