/*
 * Declares the one method through which a component injects MainActivity.
 */
package com.raldania.ipsnap;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
