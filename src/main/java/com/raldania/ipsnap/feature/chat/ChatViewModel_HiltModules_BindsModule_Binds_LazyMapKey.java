/*
 * Holds the class-name string used as ChatViewModel's lazy key for the BindsModule map entry.
 */
package com.raldania.ipsnap.feature.chat;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.chat.ChatViewModel";
}
