/*
 * Tests a model against an endpoint with the given key, then toasts the success text with the
 * model name or the failure text with the error.
 */
package com.fensavio

import unnamed.ResourceIds2
import unnamed.VlmClient

suspend fun modelTestCoroutine(
    baseUrl: String,
    key: String,
    model: String,
    activity: MainActivity
): Unit {
    val result = VlmClient.probeEndpointAsync(baseUrl, key, model)
    val msg = if (result.isSuccess) {
        activity.getString(ResourceIds2.modelTestSucceeded, model)
    } else {
        val e = result.exceptionOrNull()
        // A null exception or message falls back to a fixed string.
        activity.getString(ResourceIds2.modelTestFailed, e?.message ?: "\u672a\u77e5\u9519\u8bef")
    }
    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_LONG).show()
}
