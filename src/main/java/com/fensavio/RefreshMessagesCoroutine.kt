/*
 * Suspending wrapper that asks the activity to reload its messages.
 */
package com.fensavio

suspend fun refreshMessagesCoroutine(activity: MainActivity): Unit {
    activity.refreshMessages()
}
