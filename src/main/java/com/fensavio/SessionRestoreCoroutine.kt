package com.fensavio

suspend fun sessionRestoreCoroutine(activity: MainActivity): Unit {
    val currentAgent = activity.agent
    if (currentAgent != null) {
        // Skip restoring while the agent is executing to keep the streaming UI
        if (activity.agentExecuting.value) {
            android.util.Log.d("MainActivity", "Agent is executing, skip session restore to preserve streaming UI")
            // Cleared so a skipped restore does not leave the flag set.
            activity.restoringSession.value = false
            return
        }
        // Set before reading messages so observers see a restore in progress until the list is
        // replaced.
        activity.restoringSession.value = true
        val msgs = currentAgent.getMessages()
        val uiMsgs = activity.toUiMessages(msgs)
        activity.messages.value = uiMsgs
        android.util.Log.d("MainActivity", "Restored ${activity.messages.value.size} messages from session")
        activity.restoringSession.value = false
    } else {
        // Without an agent the session stays marked as restoring
        activity.restoringSession.value = true
    }
}
