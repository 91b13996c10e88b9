/*
 * Declares the one method through which a component injects IpsnapApp.
 */
package com.raldania.ipsnap;

public interface IpsnapApp_GeneratedInjector {
  void injectIpsnapApp(IpsnapApp ipsnapApp);
}
