/*
 * Dagger factory for WeChatPayRelay, which takes no dependencies. create hands out one shared
 * factory, and every get call builds a new relay through newInstance.
 */
package com.raldania.ipsnap.feature.payment;

import dagger.internal.Factory;

public final class WeChatPayRelay_Factory implements Factory<WeChatPayRelay> {
  @Override
  public WeChatPayRelay get() {
    return newInstance();
  }

  public static WeChatPayRelay_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WeChatPayRelay newInstance() {
    return new WeChatPayRelay();
  }

  private static final class InstanceHolder {
    static final WeChatPayRelay_Factory INSTANCE = new WeChatPayRelay_Factory();
  }
}
