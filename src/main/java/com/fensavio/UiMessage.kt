package com.fensavio

/** The activity's chat messages are the chat list's messages. */
typealias UiMessage = unnamed.ChatMessage
