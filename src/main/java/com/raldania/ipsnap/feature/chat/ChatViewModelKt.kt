package com.raldania.ipsnap.feature.chat

/** Permission required for chat. */
private const val PERMISSION = "ai:chat"

/** Page size for loading chat history. */
private const val PAGE_SIZE = 20
