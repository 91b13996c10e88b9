/*
 * Builds ChatHistoryStore instances for Dagger from a single Context provider, resolving the
 * context on every get call rather than once at creation.
 */
package com.raldania.ipsnap.feature.chat;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatHistoryStore_Factory implements Factory<ChatHistoryStore> {
  private final Provider<Context> contextProvider;

  private ChatHistoryStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatHistoryStore get() {
    return newInstance(contextProvider.get());
  }

  public static ChatHistoryStore_Factory create(Provider<Context> contextProvider) {
    return new ChatHistoryStore_Factory(contextProvider);
  }

  /**
   * Also callable directly with any Context, bypassing the provider, since it simply invokes the
   * constructor.
   */
  public static ChatHistoryStore newInstance(Context context) {
    return new ChatHistoryStore(context);
  }
}
