/*
 * Probes the provider named by the current settings via VlmClient.probeModelAsync; a list result
 * goes to onSuccess, and a failure goes to onError with its message or the generic localized error
 * string.
 */
package com.fensavio

import android.content.Context

import androidx.compose.runtime.State

import unnamed.AppSettings
import unnamed.VlmClient
import unnamed.StringRes

internal suspend fun LoadSettingsListEffect(
    settings: State<AppSettings>,
    onSuccess: (List<String>) -> Unit,
    onError: (String) -> Unit,
    context: Context
) {
    VlmClient.probeModelAsync(settings.value.getEffectiveProviderUrl(), settings.value.getCurrentProviderApiKey())
        .onSuccess { onSuccess(it) }
        .onFailure { e -> onError(e.message ?: context.getString(StringRes.error_generic)) }
}
