/*
 * Asks the fallback entry's endpoint for its model list with the entry's key and hands the outcome
 * to exactly one of two callbacks.
 */
package com.fensavio

import unnamed.FallbackEntry
import unnamed.ResourceIds2
import unnamed.VlmClient

suspend fun fetchListCoroutine(
    selectedFallback: FallbackEntry,
    onSuccess: (List<String>) -> Unit,
    onError: (String) -> Unit,
    activity: MainActivity
): Unit {
    val result = VlmClient.probeModelAsync(
        selectedFallback.baseUrl,
        selectedFallback.apiKey
    )
    if (result.isSuccess) {
        onSuccess(result.getOrNull()!!)
    }
    // Runs only on failure; an exception without a message gets the localized fetch error.
    result.exceptionOrNull()?.let { e ->
        onError(e.message ?: activity.getString(ResourceIds2.fetchModelsFailed))
    }
}
