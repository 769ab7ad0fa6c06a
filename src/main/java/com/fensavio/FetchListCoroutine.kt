package com.fensavio

import unnamed.FallbackProvider
import unnamed.ResourceIds2
import unnamed.VlmClient

suspend fun fetchListCoroutine(
    selectedFallback: FallbackProvider,
    onSuccess: (List<AvailableModel>) -> Unit,
    onError: (String) -> Unit,
    activity: MainActivity
): Unit {
    // Lists the models offered by the fallback provider's base URL using its key.
    val result = VlmClient.probeModelAsync(
        selectedFallback.baseUrl,
        selectedFallback.apiKey
    )
    if (result.isSuccess) {
        onSuccess(result.getOrNull()!!)
    }
    result.exceptionOrNull()?.let { e ->
        onError(e.message ?: activity.getString(ResourceIds2.fetchModelsFailed))
    }
}
