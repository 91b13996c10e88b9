/*
 * Builds ChatViewModel instances for Dagger. It stores providers for ChatApi, ChatHistoryStore and
 * Session, and each get call resolves all three in that order and passes them to newInstance,
 * which calls the constructor.
 */
package com.raldania.ipsnap.feature.chat;

import com.raldania.ipsnap.core.Session;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatApi> apiProvider;

  private final Provider<ChatHistoryStore> historyProvider;

  private final Provider<Session> sessionProvider;

  private ChatViewModel_Factory(Provider<ChatApi> apiProvider,
      Provider<ChatHistoryStore> historyProvider, Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.historyProvider = historyProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ChatViewModel get() {
    // Java evaluates these arguments left to right, so the api provider runs first, then history,
    // then session; any provider failure stops construction before later ones run.
    return newInstance(apiProvider.get(), historyProvider.get(), sessionProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatApi> apiProvider,
      Provider<ChatHistoryStore> historyProvider, Provider<Session> sessionProvider) {
    return new ChatViewModel_Factory(apiProvider, historyProvider, sessionProvider);
  }

  /**
   * Argument order must match ChatViewModel's constructor, because the three parameters have
   * distinct types, not interchangeable ones.
   */
  public static ChatViewModel newInstance(ChatApi api, ChatHistoryStore history, Session session) {
    return new ChatViewModel(api, history, session);
  }
}
